// Stand-in for the host game's net.minecraft.client.Options: only the members this project calls.
package net.minecraft.client;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Double> notificationDisplayTime = new OptionInstance<>(1.0D);

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public OptionInstance<Double> notificationDisplayTime() { return notificationDisplayTime; }
}
