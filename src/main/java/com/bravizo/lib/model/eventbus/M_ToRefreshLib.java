/*
 * Empty marker class with no members; only its type carries meaning.
 */
package com.bravizo.lib.model.eventbus;

public class M_ToRefreshLib {

}
