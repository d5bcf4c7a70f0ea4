/*
 * Names the keyboard model kinds and works out which kind a keyboard file declares. It scans lines
 * for a "TYPE:" marker and maps the following word case-insensitively to a constant, falling back
 * to Unknown for unrecognised words.
 */
package com.solterel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Scanner;

public enum KeyboardType
{
    Unknown,
    Gaussian2D,
    Physical,
    Step;
    
    public final static KeyboardType getTypeFromString(String typeName)
    {
        if (typeName.equalsIgnoreCase("PHYSICAL"))
        {
            return KeyboardType.Physical;
        }
        else if (typeName.equalsIgnoreCase("STEP"))
        {
            return KeyboardType.Step;
        }
        else if (typeName.equalsIgnoreCase("GAUSSIAN2D"))
        {
            return KeyboardType.Gaussian2D;
        }
        else
        {
            return KeyboardType.Unknown;
        }
    }
    
    
    /**
     * The file is opened and closed here; a missing file raises FileNotFoundException.
     */
    public final static KeyboardType getTypeFromFile(String filename) throws FileNotFoundException
    {
        try (Scanner scanner = new Scanner(new File(filename)))
        {
            return parseFromFile(scanner);
        }
    }
    
    public final static KeyboardType getTypeFromFile(InputStream in) throws FileNotFoundException
    {
        Scanner scanner = new Scanner(in);
        return parseFromFile(scanner);
    }
    
    /**
     * The first line containing "TYPE:" anywhere decides the result; for example, "TYPE: physical
     * v2" gives Physical. A bare "TYPE:" splits into one empty token and gives Unknown rather than
     * the default.
     */
    private final static KeyboardType parseFromFile(Scanner scanner)
    {
        String line = "";
        while (scanner.hasNext())
        {
            line = scanner.nextLine().trim();
            if (line.indexOf("TYPE:") != -1)
            {
                String cols[] = line.substring(line.indexOf("TYPE:") + 5).trim().split("\\s+");
                if (cols.length > 0)
                {
                    return getTypeFromString(cols[0]);
                }
            }
        }
        // This close runs only when no marker is found, and it also closes an InputStream passed
        // to the stream overload.
        scanner.close();
        // If TYPE: not found, assume Gaussian2D.
        return KeyboardType.Gaussian2D;
    }
}
