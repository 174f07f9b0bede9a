package com.bellenix.dom.imp.events;

/**
 * An immutable string object used in event group matching.
 * Event group names are used to subdivide the set of listeners registered for a particular event type into subsets.
 *
 */
public class EventGroup implements com.bellenix.dom.events.EventGroup {

   public static final String CVSVersion = "$Id: EventGroup.java,v 1.1 2000/02/04 17:40:09 devuser Exp $";


   /**
    * The default group
    */
   public static final EventGroup defaultGroup = new EventGroup("_defaultGroup");

   private String name;

   //// Public Methods

   /**
    * The constructor to create a new event group.
    * @param groupName this group's name.
    *
    */
   public EventGroup(String groupName) {
      // Interning lets equals compare names with ==. A null groupName throws NullPointerException
      // here.
      name = groupName.intern();
   }

   /**
    * Compares against another EventGroup to see if they have the same name. Both are interned strings, so we can simply compare them with ==, not equals().
    */
   public boolean equals(com.bellenix.dom.events.EventGroup eg) {
      // This overloads Object.equals rather than overriding it, so hash sets and identity checks
      // do not call it. The other group's name must also be interned to match.
      return (eg.getName() == name);
   }

   /**
    * Get the group's name.
    *
    */
   public String getName() { return name; }

}
