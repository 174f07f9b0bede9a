/*
 * Stands in for the ABA JCE provider (au.net.aba.crypto.provider.ABAProvider), a commercial
 * library that no registry serves. com.ralbenor.TestABA only registers it. It offers no
 * algorithms of its own: the cipher work is done by the JDK's providers.
 */
package au.net.aba.crypto.provider;

public class ABAProvider extends java.security.Provider
{
    public ABAProvider()
    {
        super("ABA", "1.0", "Stand-in for the ABA JCE provider; the JDK's providers do the work");
    }
}
