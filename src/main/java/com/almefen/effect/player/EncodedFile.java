/*
 * Abstract RandomAccessFile base for encoded audio. Subclasses implement readFrames and can
 * consult growing, which the constructor stores after opening the file.
 */
package com.almefen.effect.player;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class EncodedFile extends RandomAccessFile
{

    public EncodedFile(File file, String mode, boolean growing)
        throws FileNotFoundException
    {
        super(file, mode);
        this.growing = growing;
    }

    public abstract int[] readFrames(byte buffer[], int length)
        throws IOException;

    protected boolean growing;
}
