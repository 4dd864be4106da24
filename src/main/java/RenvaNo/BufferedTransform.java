/*
 * Base for transforms that pass data through unchanged while a subclass accumulates it in feed and
 * produces a result in drain. That result is kept in output. processBlock and doFinal copy their
 * input to the caller, while finish, processAll and processStream reset first and return a copy of
 * the drained output.
 */
package RenvaNo;

import java.io.IOException;
import java.io.InputStream;

abstract class BufferedTransform implements BlockTransform
{
    protected int    outputCount = 0;
    protected byte[] output      = new byte[0];

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public int getBlockSize()
    {
        return 0;
    }

    @Override
    public int getOutputSize()
    {
        return 0;
    }

    public int getProcessedCount()
    {
        return outputCount;
    }

    public byte[] getOutput()
    {
        return output;
    }

    @Override
    public int processBlock(
        byte[] source,
        int    sourceOffset,
        int    sourceLength,
        byte[] result,
        int    resultOffset)
    throws AlgorithmException
    {
        // The block is both fed to the subclass and copied unchanged into result when one is
        // given. The return value is always sourceLength.
        feed(source, sourceOffset, sourceLength);
        if( result != null ) {
            System.arraycopy(source, sourceOffset, result, resultOffset, sourceLength);
        }
        return sourceLength;
    }

    @Override
    public byte[] doFinal(
        byte[] source,
        int    offset,
        int    length)
    throws AlgorithmException
    {
        feed(source, offset, length);
        // doFinal does not reset, so the drained output covers everything fed since the last
        // reset.
        output = drain();
        byte[] result = new byte[length];
        System.arraycopy(source, offset, result, 0, length);
        return result;
    }

    public abstract void reset()
    throws AlgorithmException;

    public byte[] processAll(byte[] b)
    throws AlgorithmException
    {
        return finish(b, 0, b.length);
    }

    public byte[] finish(byte[] b, int off, int len)
    throws AlgorithmException
    {
        reset();
        feed(b, off, len);
        output = drain();
        // A clone is returned, so the caller's edits never change the output field.
        return output.clone();
    }

    public byte[] processStream(InputStream in)
    throws AlgorithmException, IOException
    {
        reset();
        byte[] buffer = new byte[32768];
        int    count  = 0;
        // The loop ends when read returns 0 or -1.
        while( (count = in.read(buffer, 0, buffer.length)) > 0 ) {
            feed(buffer, 0, count);
        }
        output = drain();
        return output.clone();
    }

    protected abstract void feed(byte[] source, int offset, int length)
    throws AlgorithmException;

    protected abstract byte[] drain()
    throws AlgorithmException;
}
