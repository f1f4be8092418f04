/* Stand-in for the anti-cheat library's native part (not served): the SDK loads libHercules
 * before it calls the library (hercules/HerculesInitializer); the stand-in's work is in Hercules.kt,
 * so this library only has to load. The build compiles it with the machine's gcc. */
int hercules_stand_in;
