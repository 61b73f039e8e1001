// Stand-in for Jade's IEntityComponentProvider: a tooltip provider for entities.
package snownee.jade.api;

public interface IEntityComponentProvider extends IComponentProvider<EntityAccessor> {
}
