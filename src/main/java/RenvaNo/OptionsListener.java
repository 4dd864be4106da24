package RenvaNo;

/**
 * Options listener.
 */
public interface OptionsListener extends OptionsBase
{
    /**
     * Sets the flags.
     */
    void setFlags(int sysMask, int userMask, boolean[] flags);
}
