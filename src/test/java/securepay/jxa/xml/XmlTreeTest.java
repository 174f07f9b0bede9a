/*
 * Checks that setValue overwrites an existing element's text, that addValue adds a second element,
 * and that getValue still returns the first.
 */
package securepay.jxa.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlTreeTest {

   @Test
   public void setValueReplacesAndAddValueAppends()
   {
      XmlTree t = new XmlTree( "r" );
      t.setValue( "a/b", "1" );
      t.setValue( "a/b", "2" );
      assertEquals( "2", t.getValue( "a/b" ) );
      t.addValue( "a/b", "3" );
      assertEquals( "2", t.getValue( "a/b" ) );
      assertEquals( 2, t.getDocument().getElementsByTagName( "b" ).getLength() );
   }
}
