package com.rennedor.nativelibs;

/**
 * The live view only constructs it; the device link and the stream live in CmdSocket and
 * StreamSelf.
 */
public class NativeLibs {
}
