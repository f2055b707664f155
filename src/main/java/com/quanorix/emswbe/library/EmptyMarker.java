/*
 * Declares an empty class with no fields or methods.
 */
package com.quanorix.emswbe.library;

class EmptyMarker
{
}
