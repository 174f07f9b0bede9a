package com.synonex.util;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

import java.util.Vector;

/**
 *	RegexUtils provides convenience methods for substituting and 
 *	splitting on literal patterns.
 */
public class RegexUtils {
// replace all occurrences of the string provided
public static final int REPLACE_ALL = -1;

	/**
	 * looks in 'input' for occurrences of 'pattern', which is
	 * quoted and so matched literally (ignoring case), and
	 * replaces them with the string provided by
	 * 'replacement'. Returns the new string.
	 * 'replaceCount' indicates how many
	 * occurrences to replace starting the left.
	 * For all occurrences, set replaceCount to -1.
	 *
	 * @param input The input to use
	 * @param pattern The text to look for
	 * @param replacement The replacement string
	 * @param replaceCount The number of occurrences to replace
	 * @throws Exception
	 */	
    public String substitute(
		String input, String pattern, 
		String replacement, int replaceCount) 
		throws Exception {

		try{

			if((input!=null)&&(pattern!=null)) {
				StringSubstitution ss = new StringSubstitution(replacement);
				//perl5 matcher
				Perl5Matcher pMatch = new Perl5Matcher();
				Perl5Compiler pComp = new Perl5Compiler();				
				Pattern pPat = null;
				// quotemeta makes the pattern literal, so characters like "." match themselves,
				// and case is ignored. For example, substitute("a.b.A", "A", "-", REPLACE_ALL)
				// gives "-.b.-", while a replaceCount of 1 gives "-.b.A".
				pPat = pComp.compile(pComp.quotemeta(pattern),
									 Perl5Compiler.CASE_INSENSITIVE_MASK);
				//return the result of the substitution
				return(Util.substitute(pMatch,pPat,ss,input,replaceCount));
			} else {
				// A null input or pattern throws here rather than returning the input unchanged.
				throw new Exception("Invalid input to substitute; input or pattern null");
			}
		} catch(Exception e) {
			throw(e);
		}
    }

    /**
     * splits the input string on occurrences of the literal pattern
     *
     * @param input The input to use
     * @param pattern text to split on
     * @return a Vector of Strings
     * @throws Exception 
     */	
    public Vector split(String input, String pattern) throws Exception
    {		
		if((input!=null)&&(pattern!=null)) {
			//perl5 matcher
			Perl5Matcher pMatch = new Perl5Matcher();
			Perl5Compiler pComp = new Perl5Compiler();				
			Pattern pPat = null;
			// The limit of 0 passed to split below splits on every occurrence, and with case
			// ignored split("aXbxc", "x") gives [a, b, c].
			pPat = pComp.compile(pComp.quotemeta(pattern),
								 Perl5Compiler.CASE_INSENSITIVE_MASK);
			//return the split parts
			return(Util.split(pMatch,pPat,input,0));
		} else {
			throw new Exception("Invalid input to substitute; input or pattern null");
		}
    }

	public static void main(String[] args) {
		
		try{
			
			System.out.println("---------------");
			
			RegexUtils r = new RegexUtils();
			
			// Missing arguments raise ArrayIndexOutOfBoundsException, which the catch below
			// reports by printing only its message.
			if(args[0] == null ) args[0]="";
			
			if(args[0].equals("sub")) {
				
				String tmp = 
					r.substitute(args[1], args[2], args[3],RegexUtils.REPLACE_ALL);
				System.out.println(tmp);
				
			} else if(args[0].equals("split")) {
				System.out.println(r.split(args[1], args[2]));
			} else {
				System.out.println("usage: sub|split input pattern replacement");
			}
			
		} catch (Exception e) {
			
			System.err.println(e.getMessage());
		}
		
	}
    
}
