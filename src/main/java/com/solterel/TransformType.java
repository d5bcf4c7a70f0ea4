/*
 * Lists the transform kinds as plain constants without fields or behaviour.
 */
package com.solterel;

public enum TransformType {
    None,
    Fast,
    GridSentence,
    GridWord,
    HorizontalKeyOffset;

}
