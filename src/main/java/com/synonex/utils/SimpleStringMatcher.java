package com.synonex.utils;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

import java.util.Vector;

/**
 * SimpleStringMatcher provides an abstraction wrapper around the OROMatcher
 * methods for splitting and substitution of characters.
 */
public class SimpleStringMatcher
{
  /**
   * Passed straight to Util.substitute as the replacement count.
   */
  public static final int  SUBSTITUTE_ALL = -1;


  /**
   * Replaces occurrences of the literal pattern, matched case-insensitively.
   *
   * @param   input
   * @param   pattern
   * @param   substitution
   * @param   numSubstitutions   number of replacements, or SUBSTITUTE_ALL
   * @return  the input with the replacements made
   */
  public String substitute(String input, String pattern,
                           String substitution, int numSubstitutions)
    throws Exception
  {
    try
    {
      if(input == null || pattern == null)
      {
        throw new Exception("Invalid input to substitute; input or pattern null");
      }

      // StringSubstitution inserts the replacement text as is. Perl5 group references in it are
      // not expanded.
      StringSubstitution s = new StringSubstitution(substitution);
      Perl5Matcher       matcher = new Perl5Matcher();
      Perl5Compiler      compiler = null;
      Pattern            regex = null;

      compiler = new Perl5Compiler();
      // quotemeta escapes regex metacharacters, so pattern is matched literally. For example,
      // "a.b" matches only "a.b", in any case.
      regex = compiler.compile( Perl5Compiler.quotemeta(pattern),
                                Perl5Compiler.CASE_INSENSITIVE_MASK );

      return Util.substitute( matcher,
                              regex,
                              s,
                              input,
                              numSubstitutions );
    }
    catch(Exception e)
    {
      throw e;
    }
  }


  /**
   * Splits the input on the literal pattern, matched case-insensitively.
   *
   * @param   input
   * @param   pattern
   * @return  Vector of the pieces
   * @exception Exception
   */
  public Vector split(String input, String pattern) throws Exception
  {
    // A null substitution is not rejected here. Only input and pattern are checked.
    if(input == null || pattern == null)
    {
      throw new Exception("Invalid input to substitute; input or pattern null");
    }

    Perl5Matcher  matcher = new Perl5Matcher();
    Perl5Compiler compiler = null;
    Pattern       regex = null;

    compiler = new Perl5Compiler();
    regex = compiler.compile( Perl5Compiler.quotemeta(pattern),
                              Perl5Compiler.CASE_INSENSITIVE_MASK );

    // A limit of 0 splits on every match.
    return Util.split(  matcher,
                        regex,
                        input,
                        0 );
  }


  /**
   * Driver for class
   *
   *
   * @param   args
   */
  public static void main(String[] args)
  {
    try
    {
      System.out.println("---------------");

      SimpleStringMatcher matcher = new SimpleStringMatcher();

      // Unknown or missing commands print usage. Too few arguments end in the catch block, which
      // prints only the exception message.
      if(args[0] == null)
      {
        args[0] = "";
      }

      if(args[0].equals("sub"))
      {
        String sres = matcher.substitute( args[1],
                                          args[2],
                                          args[3],
                                          SUBSTITUTE_ALL );
        System.out.println(sres);
      }
      else if(args[0].equals("split"))
      {
        System.out.println(matcher.split(args[1],args[2]));
      }
      else
      {
        System.out.println("usage: sub|split input pattern replacement");
      }
    }
    catch(Exception ex)
    {
      System.err.println(ex.getMessage());
    }
  }
}
