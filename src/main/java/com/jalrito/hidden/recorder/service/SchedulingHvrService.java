package com.jalrito.hidden.recorder.service;

/**
 * The settings screen's camera preview: HvrService's work under its own name.
 */
public class SchedulingHvrService extends HvrService {
}
