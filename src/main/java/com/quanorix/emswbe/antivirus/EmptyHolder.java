/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.quanorix.emswbe.antivirus;

class EmptyHolder{ 
}
