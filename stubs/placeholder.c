/*
 * Stand-in for the engine's own libraries (PFMNN, venus_tracking, venus_camerakit), which CameraKit
 * loads by name before the engine opens libvenus_camerakit.so: an empty library that loads.
 */
