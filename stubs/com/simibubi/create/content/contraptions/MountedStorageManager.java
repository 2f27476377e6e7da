// Stand-in for Create's contraption storage.
package com.simibubi.create.content.contraptions;

import net.neoforged.neoforge.items.IItemHandler;

public record MountedStorageManager(IItemHandler getAllItems, IItemHandler getMountedItems) {
}
