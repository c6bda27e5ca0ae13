/*
 * Stand-in for the carrier SDK's native library libmg20pbase.so, which MyApplication loads at start.
 * The carrier SDK stand-in (stubs/src/com/migu/sdk/api) needs no native code, so this library is empty;
 * the build compiles it into target/native so that System.loadLibrary("mg20pbase") succeeds.
 */
