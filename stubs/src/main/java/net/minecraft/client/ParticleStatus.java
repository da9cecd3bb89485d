// Stand-in for the host game's net.minecraft.client.ParticleStatus: only the members this project calls.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }
