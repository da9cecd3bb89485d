// Stand-in for the host game's net.neoforged.neoforge.network.registration.PayloadRegistrar: only the members this project calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
