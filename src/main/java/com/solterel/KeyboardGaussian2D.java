/*
 * Builds a keyboard whose keys are KeyGaussian2D objects, read from semicolon-delimited key
 * records or made from given labels and shapes. It keeps one pair of sigma factors for the whole
 * keyboard. The constructors that take factors apply them once the base class has loaded the keys.
 * The same pair is applied again after each rescale.
 */
package com.solterel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class KeyboardGaussian2D extends Keyboard
{
    /**
     * Last factors passed to updateSigma, shared by every key so that scaleKeyboard can reapply
     * them.
     */
    private double sigmaFactorX;
    private double sigmaFactorY;
    
    
    public KeyboardGaussian2D(LM lm)
    {
        super(lm);
    }
    
    public KeyboardGaussian2D(LM lm, String id)
    {
        super(lm, id);
    }
    
    
    public KeyboardGaussian2D(String filename, LM lm) throws IOException
    {
        super(filename, lm);
    }
    
    public KeyboardGaussian2D(InputStream in, boolean gzipped, LM lm) throws IOException
    {
        super(in, gzipped, lm);
    }
    
    public KeyboardGaussian2D(String filename, LM lm, double sigmaFactorX, double sigmaFactorY) throws IOException
    {
        super(filename, lm);
        updateSigma(sigmaFactorX, sigmaFactorY);
    }
    
    public KeyboardGaussian2D(InputStream in, boolean gzipped, LM lm, double sigmaFactorX, double sigmaFactorY) throws IOException
    {
        super(in, gzipped, lm);
        updateSigma(sigmaFactorX, sigmaFactorY);
    }
    
    
    @Override
    public KeyboardType getType()
    {
        return KeyboardType.Gaussian2D;
    }
    
    @Override
    public Key createKey(String semiColonDelimitedData, LM lm)
    {
        // A record has five columns (labels, then four numbers for the Rectangle) or seven (two
        // more for the sigma factors). For example, "a,A;0;0;10;10" gives a key labelled "a" and
        // "A". Keys made here always get key code -1.
        String cols[] = semiColonDelimitedData.split(";");
        if (cols.length != 5 && cols.length != 7)
        {
            throw new RuntimeException("Invalid format for KeyGaussian2D, len = " + cols.length + ", " + semiColonDelimitedData);
        }
        
        String[] labels = cols[0].split(",");
        Shape shape = new Rectangle(Double.parseDouble(cols[1]), Double.parseDouble(cols[2]), Double.parseDouble(cols[3]), Double.parseDouble(cols[4]));
        if (cols.length == 7)
        {
            return new KeyGaussian2D(Arrays.asList(labels), -1, shape, Double.parseDouble(cols[5]), Double.parseDouble(cols[6]), lm);
        }
        else
        {
            // With five columns the key keeps whatever sigma setting KeyGaussian2D starts with.
            return new KeyGaussian2D(Arrays.asList(labels), -1, shape, lm);
        }
    }
    
    @Override
    public Key createKey(List<String> labels, int keyCode, Shape shape, LM lm)
    {
        // The keyCode argument is not passed on; the key gets -1, as in the text parser.
        return new KeyGaussian2D(labels, -1, shape, lm);
    }
    
    
    
    public void updateSigma(double sigmaFactorX, double sigmaFactorY)
    {
        this.sigmaFactorX = sigmaFactorX;
        this.sigmaFactorY = sigmaFactorY;
        // Every key is cast to KeyGaussian2D, so a key of any other class added to this keyboard
        // makes this loop throw ClassCastException.
        for(int i = 0; i < getSize(); i++)
        {
            Key k = getKey(i);
            ((KeyGaussian2D)k).updateSigmaFactors(sigmaFactorX, sigmaFactorY);
        }
    }
    
    @Override
    public void scaleKeyboard(Rectangle rect)
    {
        super.scaleKeyboard(rect);
        // The stored factors are pushed back onto every key after the base class rescales. If
        // updateSigma was never called, both stored factors are 0.0 and each key keeps its own.
        if (sigmaFactorX != 0.0 || sigmaFactorY != 0.0)
        {
            updateSigma(sigmaFactorX, sigmaFactorY);
        }
    }
}
