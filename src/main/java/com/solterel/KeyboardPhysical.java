/*
 * Extends the Gaussian keyboard with keys that carry integer key codes, up, down, left and right
 * neighbour codes, and a hand. It builds a distribution over key hypotheses from those neighbour
 * links when the language model defines keyboard classes. Text records hold the key code and may
 * add the links and hand, per-key sigma factors, or both. getKeyByCode resolves neighbour codes to
 * keys, so the class-4 case depends on those links being read. When the language defines no
 * classes, scoring falls back to the Gaussian model.
 */
package com.solterel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class KeyboardPhysical extends KeyboardGaussian2D
{
    public KeyboardPhysical(LM lm)
    {
        super(lm);
    }
    
    public KeyboardPhysical(LM lm, String id)
    {
        super(lm, id);
    }
    
    
    public KeyboardPhysical(String filename, LM lm) throws FileNotFoundException, IOException
    {
        super(filename, lm);
    }
    
    public KeyboardPhysical(InputStream is, boolean gzipped, LM lm) throws FileNotFoundException, IOException
    {
        super(is, gzipped, lm);
    }
    
    
    public KeyboardPhysical(String filename, LM lm, double sigmaFactorX, double sigmaFactorY) throws FileNotFoundException, IOException
    {
        super(filename, lm, sigmaFactorX, sigmaFactorY);
    }
    
    public KeyboardPhysical(InputStream is, boolean gzipped, LM lm, double sigmaFactorX, double sigmaFactorY) throws FileNotFoundException, IOException
    {
        super(is, gzipped, lm, sigmaFactorX, sigmaFactorY);
    }
    
    
    @Override
    public KeyboardType getType()
    {
        return KeyboardType.Physical;
    }
    
    @Override
    public Key createKey(String semiColonDelimitedData, LM lm)
    {
        // Accepted lengths are 6 (labels, key code, four Rectangle numbers), 8 (plus two sigma
        // factors), 11 (plus up, down, left, right codes and a hand letter) and 13 (both). For 13
        // columns, columns 6 to 9 are the neighbours, column 10 is the hand, and columns 11 and 12
        // are the sigmas.
        String cols[] = semiColonDelimitedData.split(";");
        if (cols.length != 6 && cols.length != 8 && cols.length != 11 && cols.length != 13)
        {
            throw new RuntimeException("Invalid format for KeyPhysical, len = " + cols.length + ", " + semiColonDelimitedData);
        }
        
        String[] labels = cols[0].split(",");
        int keyCode = Integer.parseInt(cols[1]);
        Shape shape = new Rectangle(Double.parseDouble(cols[2]), Double.parseDouble(cols[3]), Double.parseDouble(cols[4]), Double.parseDouble(cols[5]));
        KeyGaussian2D key = new KeyGaussian2D(Arrays.asList(labels), keyCode, shape, lm);
        if (cols.length == 8 || cols.length == 13)
        {
            // The sigmas are always the last two columns, so the same indexing works for both 8
            // and 13 columns.
            key.updateSigmaFactors(Double.parseDouble(cols[cols.length - 2]), Double.parseDouble(cols[cols.length - 1]));
        }
        if (cols.length == 11 || cols.length == 13)
        {
            key.setAdjacentKeyCode(Key.Direction.Up, Integer.parseInt(cols[6]));
            key.setAdjacentKeyCode(Key.Direction.Down, Integer.parseInt(cols[7]));
            key.setAdjacentKeyCode(Key.Direction.Left, Integer.parseInt(cols[8]));
            key.setAdjacentKeyCode(Key.Direction.Right, Integer.parseInt(cols[9]));
            // The letter is matched case-insensitively; any text other than L or R gives Unknown.
            if (cols[10].equalsIgnoreCase("L"))
            {
                key.setHand(Key.Hand.Left);
            }
            else if (cols[10].equalsIgnoreCase("R"))
            {
                key.setHand(Key.Hand.Right);
            }
            else
            {
                key.setHand(Key.Hand.Unknown);
            }
        }
        return key;
    }
    
    @Override
    public Key createKey(List<String> labels, int keyCode, Shape shape, LM lm)
    {
        return new KeyGaussian2D(labels, keyCode, shape, lm);
    }
    
    
    
    /**
     * A linear scan that returns the first printable key whose code matches. Code -1 never matches
     * and yields null, as does a code held only by non-printable keys.
     */
    public Key getKeyByCode(int keyCode)
    {
        if (keyCode != -1)
        {
            for(int i = 0; i < getSize(); i++)
            {
                Key k = getKey(i);
                if (k.isPrintable() && k.isKeyCode(keyCode))
                {
                    return k;
                }
            }
        }
        
        return null;
    }
    
    
    @Override
    public KeyHypoDistrib getKeyHypoDistrib(Trace trace, Config config)
    {
        // A class count of 0 means the language has no adjacency classes, so the Gaussian scoring
        // of the parent class is used instead.
        int numClasses = config.language.getNumKeyboardClasses();
        if (numClasses == 0)
        {
            return super.getKeyHypoDistrib(trace, config);
        }
        
        
        // The trace must be a TracePhysical here; any other trace type throws ClassCastException.
        int typedKeyCode = ((TracePhysical)trace).getKeyCode();
        
        //
        // Compute the probabilities of the keys which consist of:
        // - key of the letter typed by the user gets a probability from the keyboard model
        // - keys adjacent to the letter typed by the user are considered slightly less probable
        // - keys that are not adjacent to the letter typed by the user are considered less probable.
        //
        
        KeyHypoDistrib distrib = new KeyHypoDistrib(trace.getCanBeDeleted());
        for(int index = 0; index < getSize(); index++)
        {
            Key key = getKey(index);
            int currentKeyCode = key.getKeyCode();
            // Non-printable keys and keys with code -1 get no entry at all.
            if (key.isPrintable() && currentKeyCode != -1)
            {
                // Sentinel: a key left at this value fails the LOG_PROB_ZERO_COMPARE test below and
                // is dropped. With numClasses outside 2 to 4, only the typed key itself gets an
                // entry.
                double logProb = Constants.LOG_PROB_ZERO;
                if (typedKeyCode == currentKeyCode)
                {
                    // Class 0 is the typed key itself, whatever the class count.
                    logProb = config.language.getKeyboardClassLogProb(0);
                }
                else
                {
                    switch(numClasses)
                    {
                        case 2:
                            // With two classes, every other printable key shares class 1.
                            logProb = config.language.getKeyboardClassLogProb(1);
                            break;
                        case 3:
                            {
                                // The test asks whether the typed key is a neighbour of the key
                                // being scored, using the scored key's own links.
                                int leftKeyCode = key.getAdjacentKeyCode(Key.Direction.Left);
                                int rightKeyCode = key.getAdjacentKeyCode(Key.Direction.Right);
                                if (typedKeyCode == leftKeyCode || typedKeyCode == rightKeyCode)
                                {
                                    logProb = config.language.getKeyboardClassLogProb(1);
                                }
                                else
                                {
                                    logProb = config.language.getKeyboardClassLogProb(2);
                                }
                                break;
                            }
                        case 4:
                            {
                                // Left and right neighbours form class 1; the up and down keys
                                // together with their own left and right neighbours form class 2;
                                // every other key is class 3.
                                
                                int leftKeyCode = key.getAdjacentKeyCode(Key.Direction.Left);
                                int rightKeyCode = key.getAdjacentKeyCode(Key.Direction.Right);
                                int upKeyCode = key.getAdjacentKeyCode(Key.Direction.Up);
                                int downKeyCode = key.getAdjacentKeyCode(Key.Direction.Down);
                                
                                // If the up code matches no printable key, both diagonal codes
                                // stay -1. For example, if this key's up neighbour has code 20 and
                                // key 20's left neighbour has code 19, typing key 19 puts this key
                                // in class 2.
                                Key up = this.getKeyByCode(upKeyCode);
                                int upLeftKeyCode = -1;
                                int upRightKeyCode = -1;
                                if (up != null)
                                {
                                    upLeftKeyCode = up.getAdjacentKeyCode(Key.Direction.Left);
                                    upRightKeyCode = up.getAdjacentKeyCode(Key.Direction.Right);
                                }

                                Key down = this.getKeyByCode(downKeyCode);
                                int downLeftKeyCode = -1;
                                int downRightKeyCode = -1;
                                if (down != null)
                                {
                                    downLeftKeyCode = down.getAdjacentKeyCode(Key.Direction.Left);
                                    downRightKeyCode = down.getAdjacentKeyCode(Key.Direction.Right);
                                }
                                
                                if (typedKeyCode == leftKeyCode || typedKeyCode == rightKeyCode)
                                {
                                    // L or R
                                    logProb = config.language.getKeyboardClassLogProb(1);
                                }
                                else if (
                                    (typedKeyCode == upKeyCode) || (typedKeyCode == upLeftKeyCode) || (typedKeyCode == upRightKeyCode) ||
                                    (typedKeyCode == downKeyCode) || (typedKeyCode == downLeftKeyCode) || (typedKeyCode == downRightKeyCode)
                                )
                                {
                                    // Up, down, or one of their left/right neighbours
                                    logProb = config.language.getKeyboardClassLogProb(2);
                                }
                                else
                                {
                                    // Any other key
                                    logProb = config.language.getKeyboardClassLogProb(3);
                                }
                                break;
                            }
                    }
                }
                
                // Append the probabilities to the return data structure
                if (logProb > Constants.LOG_PROB_ZERO_COMPARE)
                {
                    // A key with several labels adds one entry per label, each with the same log
                    // probability; labels with id -1 are skipped.
                    for(int i = 0; i < key.getNumLabels(); i++)
                    {
                        int id = key.getId(i);
                        if (id != -1)
                        {
                            distrib.append(id, logProb);
                        }
                    }
                }
            }
        }
        
        return distrib;
    }
}
