/* Stand-in for FMOD's libfmodex.so and libfmodevent.so: the engine's audio libraries are not in the
 * sources. GameActivity only loads them, so both are built from this empty file. */
