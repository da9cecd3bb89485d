// Stand-in for the host game's net.minecraft.world.item.ArmorItem: a wearable piece for one armour slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        // Unlike the game's constructor, this one sets up no dispenser behaviour and no armour
        // attribute modifiers.
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() { return type; }
    public Holder<ArmorMaterial> getMaterial() { return material; }
    public int getDefense() { return material.value().getDefense(type); }
    public float getToughness() { return material.value().toughness(); }
    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }
    @Override public EquipmentSlot getEquipmentSlot(ItemStack stack) { return type.getSlot(); }
    @Override public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity entity) { return slot == type.getSlot(); }

    /** Right-click wears the piece, swapping it with what that slot held. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Unlike the game, this swap skips the Curse of Binding check, and it copies both stacks
        // instead of moving them.
        ItemStack held = player.getItemInHand(hand), worn = player.getItemBySlot(type.getSlot());
        if (ItemStack.matches(held, worn)) return net.minecraft.world.InteractionResultHolder.fail(held);
        player.setItemSlot(type.getSlot(), held.copy());
        player.setItemInHand(hand, worn.copy());
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(worn.copy(), level.isClientSide());
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int durability;
        private final String name;

        Type(EquipmentSlot slot, int durability, String name) { this.slot = slot; this.durability = durability; this.name = name; }
        public int getDurability(int multiplier) { return durability * multiplier; }
        public EquipmentSlot getSlot() { return slot; }
        public String getName() { return name; }
        public boolean hasTrims() { return this != BODY; }
    }
}
