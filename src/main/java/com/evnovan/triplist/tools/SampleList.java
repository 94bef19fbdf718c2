/*
 * Holds two fixed arrays of sample list names: a base set of five and nine additional themed ones.
 */
package com.evnovan.triplist.tools;

public class SampleList {
    public final static String[] listList = {
        "documents", "medical", "money", "toiletries", "survival"
    };
    
    public final static String[] additionList = {
    	"cameras", "camping", "diving", "electronics",  "noncasual", 
    	"ski", "summer", "swimming", "winter" 
    };
}
