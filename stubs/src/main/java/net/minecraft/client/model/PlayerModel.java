// Stand-in for the host game's net.minecraft.client.model.PlayerModel: only the members this project calls.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    /**
     * Stored but never read here. The game's model overrides translateToHand to shift a slim arm
     * half a unit before placing a held item, and this stub does not.
     */
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::entityTranslucent);
        this.slim = slim;
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
        jacket = root.getChild("jacket");
    }

    /**
     * Unlike the game's mesh, no ear or cloak parts are added, so the constructor reads neither.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(deformation, 0.0F);
        PartDefinition root = mesh.getRoot();
        float armWidth = slim ? 3.0F : 4.0F;
        float armY = slim ? 2.5F : 2.0F;
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48).addBox(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, deformation),
                PartPose.offset(5.0F, armY, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(slim ? -2.0F : -3.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, deformation),
                PartPose.offset(-5.0F, armY, 0.0F));
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().texOffs(48, 48).addBox(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, deformation.extend(0.25F)),
                PartPose.offset(5.0F, armY, 0.0F));
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().texOffs(40, 32).addBox(slim ? -2.0F : -3.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, deformation.extend(0.25F)),
                PartPose.offset(-5.0F, armY, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.offset(1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().texOffs(0, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation.extend(0.25F)),
                PartPose.offset(1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().texOffs(0, 32).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation.extend(0.25F)),
                PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("jacket", CubeListBuilder.create().texOffs(16, 32).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation.extend(0.25F)),
                PartPose.ZERO);
        return mesh;
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        List<ModelPart> parts = new ArrayList<>();
        super.bodyParts().forEach(parts::add);
        parts.addAll(List.of(leftPants, rightPants, leftSleeve, rightSleeve, jacket));
        return parts;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = rightSleeve.visible = leftPants.visible = rightPants.visible = jacket.visible = visible;
    }
}
