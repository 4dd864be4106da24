/*
 * Wraps a ProtocolEngine set up for raw, non-strict use, and forwards its output, input and
 * message callbacks to an optional listener. The engine gets this adapter as its callback. It also
 * gets the adapter as its user data unless other user data is given. decodeString delegates to the
 * engine and turns CryptoException into the unchecked MimeRuntimeException.
 */
package RenvaNo;

public class ProtocolStreamAdapter implements ProtocolCallback
{
    private ProtocolEngine engine = null;
    private ProtocolListener listener = null;

    public ProtocolStreamAdapter()
    {
        this(null);
    }

    public ProtocolStreamAdapter(ProtocolListener listener)
    {
        this(listener, null);
    }

    public ProtocolStreamAdapter(ProtocolListener listener,
                                    Object userData)
    {
        this.listener = listener;
        try
        {
            engine = new ProtocolEngine(this,
                    userData == null ? this : userData);
            // Callbacks stay suppressed during configuration and are re-enabled only afterwards,
            // so setup calls do not reach the listener.
            engine.suppressCallbacks = true;
            engine.setStrict(false);
            engine.setRawMode(true);
            engine.setVersion(4);
            engine.setInitialData(new byte[0]);
            engine.setFlags(0);
        }
        catch (CryptoException ex)
        {
        }
        engine.suppressCallbacks = false;
    }

    public String decodeString(String value)
    {
        try
        {
            return engine.decodeString(value);
        }
        catch (CryptoException ex)
        {
            throw new MimeRuntimeException(ex);
        }
    }

    @Override
    public void onOutput(byte[] bytes)
    {
        // Without a listener, events are dropped. The same holds for onInput and onMessage.
        if (listener != null)
        {
            listener.onOutput(bytes);
        }
    }

    @Override
    public void onInput(byte[] chunk)
    {
        if (listener != null)
        {
            listener.onInput(chunk);
        }
    }

    @Override
    public void onMessage(int code, String text)
    {
        if (listener != null)
        {
            listener.onMessage(code, text);
        }
    }
}
