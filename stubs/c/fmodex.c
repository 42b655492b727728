/* Stand-in for the FMOD Ex sound library libfmodex: empty, it only has to exist for System.loadLibrary. */
