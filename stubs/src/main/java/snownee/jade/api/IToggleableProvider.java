// Stand-in for Jade's IToggleableProvider: a provider the player could switch off (always on here).
package snownee.jade.api;

public interface IToggleableProvider extends IJadeProvider {
}
