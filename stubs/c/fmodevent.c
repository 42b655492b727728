/* Stand-in for the FMOD event library libfmodevent: empty, it only has to exist for System.loadLibrary. */
