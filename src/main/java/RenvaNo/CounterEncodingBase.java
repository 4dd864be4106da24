/*
 * Abstract named encoding that leaves its length, charset, flags and related descriptors to
 * subclasses, and hands out byte ids from a settable counter.
 */
package RenvaNo;

import java.nio.charset.Charset;

abstract class CounterEncodingBase extends NamedEncoding
{
    protected CounterEncodingBase(String alias,
                                  String name,
                                  EncodingOptions options)
    {
        super(alias, name, options);
    }

    public abstract int getLength();
    public abstract Charset getCharset();
    public abstract int getFlags();
    public abstract AbstractByteSink getOptions();
    public abstract EncodingSelector getSelector();
    public abstract EncodingLocator getLocator();
    public abstract EncodingRevision getRevision();

    /**
     * The counter is incremented before it is returned, so after setCounter(5) the next id is 6.
     * As a byte it wraps from 127 to -128.
     */
    public byte nextId()
    {
        ++counter;
        return counter;
    }

    public void setCounter(byte counter)
    {
        this.counter = counter;
    }

    private byte counter;
}
