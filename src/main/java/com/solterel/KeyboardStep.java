/*
 * Builds a keyboard whose keys are KeyStep objects. Text records must have exactly five columns: a
 * comma-separated label list, then four numbers for the Rectangle. Keys parsed from text always
 * get key code -1. Keys made from a label list keep the key code they are given.
 */
package com.solterel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class KeyboardStep extends Keyboard
{
    public KeyboardStep(LM lm)
    {
        super(lm);
    }
    
    public KeyboardStep(LM lm, String id)
    {
        super(lm, id);
    }
    
    
    public KeyboardStep(String filename, LM lm) throws IOException
    {
        super(filename, lm);
    }
    
    public KeyboardStep(InputStream is, boolean gzipped, LM lm) throws IOException
    {
        super(is, gzipped, lm);
    }
    
    
    
    @Override
    public KeyboardType getType()
    {
        return KeyboardType.Step;
    }
    
    @Override
    public Key createKey(String semiColonDelimitedData, LM lm)
    {
        String cols[] = semiColonDelimitedData.split(";");
        // Any other column count, including a seven-column Gaussian record with sigmas, throws a
        // RuntimeException that includes the record.
        if (cols.length != 5)
        {
            throw new RuntimeException("Invalid format for KeyStep, len = " + cols.length + ", " + semiColonDelimitedData);
        }
        
        String[] labels = cols[0].split(",");
        Shape shape = new Rectangle(Double.parseDouble(cols[1]), Double.parseDouble(cols[2]), Double.parseDouble(cols[3]), Double.parseDouble(cols[4]));
        return new KeyStep(Arrays.asList(labels), -1, shape, lm);
    }
    
    @Override
    public Key createKey(List<String> labels, int keyCode, Shape shape, LM lm)
    {
        return new KeyStep(labels, keyCode, shape, lm);
    }
}
