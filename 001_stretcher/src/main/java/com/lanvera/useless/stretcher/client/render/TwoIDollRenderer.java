/*
 * Poses and draws a small player-shaped doll with a reshaped player model, a tail, an umbrella and
 * a nose drop, and asks TwoIDollSkin for a texture based on the current blink amount. Each frame
 * setupAnim resets every part, builds a standing pose from walk and action data, then layers
 * umbrella, nose-drop and jitter effects over it in applyWeather; setupDecoration builds a seated
 * pose instead. Both pose paths end by re-posing the tail and copying base-part transforms onto
 * the skin overlay parts. The accessory layer draws from state left by the last pose call, so
 * posing must come before it.
 */
package com.lanvera.useless.stretcher.client.render;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TwoIDollRenderer extends MobRenderer<TwoIDollEntity, TwoIDollRenderer.Model> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("useless_stretcher", "textures/entity/two_i.png");
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("useless_stretcher", "two_i_doll"), "main");
    public static final float RENDER_SCALE = 0.62F;
    /** Ground level in model units. */
    public static final float FEET_Y = 24.0F;

    public TwoIDollRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius; bakeLayer needs LAYER to be registered with
        // Model.createLayer before this renderer is built.
        super(context, new Model(context.bakeLayer(LAYER)), 0.18F);
        // The layer runs after the body is drawn, in the same pose stack, so accessories get the
        // same RENDER_SCALE and model-space orientation as the body.
        addLayer(new net.minecraft.client.renderer.entity.layers.RenderLayer<>(this) {
            @Override
            public void render(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight,
                               TwoIDollEntity entity, float limbSwing, float amount, float partialTick, float age, float yaw, float pitch) {
                // The fixed NO_OVERLAY value is passed, so accessories do not receive whatever
                // overlay tint the body is drawn with.
                getParentModel().renderAccessories(poseStack, buffer, packedLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
            }
        });
    }

    @Override
    protected void scale(TwoIDollEntity entity, com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTicks) {
        // Scales every part and the accessory layer alike, since both are drawn inside this
        // transform.
        poseStack.scale(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(TwoIDollEntity entity) {
        // Reads the blink stored by the most recent pose call, so the texture matches this frame
        // only if posing ran first.
        return TwoIDollSkin.texture(model.blink());
    }

    /**
     * Player-skin model with the doll's own proportions, poses and accessories.
     */
    public static final class Model extends PlayerModel<TwoIDollEntity> {
        // Part scale factors and pivot heights.
        private static final float ARM_WIDTH = 4.5F / 8.0F;
        /**
         * The head is drawn 18% larger on every axis; resetDoll restores this base and action 3
         * squashes it from here.
         */
        private static final float HEAD_SIZE = 1.18F;
        private static final float BODY_HEIGHT = 6.0F / 8.0F;
        private static final float LEG_HEIGHT = 4.0F / 8.0F;
        private static final float LEG_DEPTH = 6.0F / 8.0F;
        /**
         * With a straight leg soleDepth(0) is 6, so plantFoot places the pivot at 24 - 6 = 18,
         * which matches this value.
         */
        private static final float HIP_Y = 18.0F;
        /**
         * Head and body share this pivot; moveTorso shifts it together with both arms.
         */
        private static final float NECK_Y = 9.0F;
        /**
         * Every part under the root, captured once so resetDoll can restore each initial pose
         * without walking the tree again.
         */
        private final ModelPart[] resetParts;
        private final ModelPart umbrella;
        private final ModelPart noseDrop;

        /**
         * Builds the stock wide-arm player mesh plus two extra root parts, the umbrella shaft with
         * its handle and a thin nose drop, with UVs laid out on a 64 by 64 texture.
         */
        public static LayerDefinition createLayer() {
            MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
            PartDefinition umbrella = mesh.getRoot().addOrReplaceChild("umbrella", CubeListBuilder.create().texOffs(0, 0)
                    .addBox(-0.18F, -19.55F, -0.18F, 0.36F, 21.1F, 0.36F)
                    .addBox(-0.45F, -20.1F, -0.45F, 0.9F, 0.65F, 0.9F)
                    .addBox(-0.4F, -0.65F, -0.4F, 0.8F, 2.1F, 0.8F)
                    .addBox(-0.3F, 1.2F, -1.35F, 0.6F, 0.65F, 1.7F)
                    .addBox(-0.3F, 0.55F, -1.55F, 0.6F, 1.1F, 0.6F),
                    PartPose.ZERO);
            // The canopy has no cubes; it only supplies a pivot at the shaft top and a scale,
            // which renderAccessories applies before drawing the canopy separately.
            umbrella.addOrReplaceChild("canopy", CubeListBuilder.create(),
                    PartPose.offset(2.25F, -20.0F, 0.0F));
            // Positioned relative to the head pivot, because renderAccessories draws it inside the
            // head's transform so it follows head turns.
            mesh.getRoot().addOrReplaceChild("nose_drop", CubeListBuilder.create()
                    .texOffs(48, 0).addBox(-0.32F, 0.0F, -4.56F, 0.64F, 1.5F, 0.45F),
                    PartPose.offset(0.0F, -2.2F, 0.0F));
            return LayerDefinition.create(mesh, 64, 64);
        }

        private final TwoIDollTail tail = new TwoIDollTail();
        /**
         * Walk phase and walk amount captured in setupStanding only to feed the tail.
         */
        private float tailStride;
        private float tailMoving;
        /**
         * Carry pose passed to the tail; resetDoll puts it back to STILL every frame.
         */
        private TwoIDollCarryMotion.Pose carryMotion = TwoIDollCarryMotion.Pose.STILL;
        /**
         * Eye closure from 0 to 1, read by the renderer's texture choice.
         */
        private float blink;
        /**
         * Set only by setupDecoration; applyWeather reads it to keep the torso on the ground.
         */
        private boolean seated;
        private boolean sharedUmbrella;
        private boolean umbrellaHolder = true;
        private static final ResourceLocation ACCESSORIES = ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher", "textures/entity/two_i_accessories.png");

        public Model(ModelPart root) {
            // false selects wide arms, matching the false passed to createMesh.
            super(root, false);
            umbrella = root.getChild("umbrella");
            noseDrop = root.getChild("nose_drop");
            // Each pivot is stored as the initial pose as well as loaded, so resetDoll restores
            // these values instead of the stock player pivots.
            initialPivot(head, 0.0F, NECK_Y, 0.0F);
            initialPivot(body, 0.0F, NECK_Y, 0.0F);
            initialPivot(leftArm, 4.15F, 10.4F, 0.0F);
            initialPivot(rightArm, -4.15F, 10.4F, 0.0F);
            initialPivot(leftLeg, 1.8F, HIP_Y, 0.0F);
            initialPivot(rightLeg, -1.8F, HIP_Y, 0.0F);
            resetParts = root.getAllParts().toArray(ModelPart[]::new);
        }

        private static void initialPivot(ModelPart part, float x, float y, float z) {
            PartPose pose = PartPose.offset(x, y, z);
            part.setInitialPose(pose);
            part.loadPose(pose);
        }

        @Override
        public void setupAnim(TwoIDollEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // ageInTicks minus tickCount is the partial-tick fraction. setupStanding runs first
            // because its resetDoll clears carry motion and umbrella state set by anything
            // earlier.
            setupStanding(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, entity.getPoseAction(),
                    entity.getPoseActionProgress(ageInTicks - entity.tickCount));
            // Set before the sampled weather pose so umbrella visibility and canopy extent use
            // this entity's flags.
            setSharedUmbrella(entity.hasSharedUmbrella(), entity.isSharedUmbrellaHolder());
            // Stored before applyWeather so the tail update at its end uses this carry pose.
            applyTailMotion(TwoIDollCarryMotion.sample(entity, ageInTicks - entity.tickCount), ageInTicks);
            // The UUID hash is passed as a per-entity integer. This pass builds on the neutral
            // applyWeather pass already run inside setupStanding, which with environment action 0
            // hides both accessories.
            applyWeather(TwoIDollWeather.sample(entity, entity.level(), entity.blockPosition(),
                    ageInTicks - entity.tickCount, entity.getUUID().hashCode()), ageInTicks);
        }

        public void setupStanding(float limbSwing, float limbSwingAmount, float time, float headYaw, float headPitch,
                                  int action, float actionProgress) {
            // Uses environment action 0, which applyEnvironment turns into an empty weather pose.
            setupStanding(limbSwing, limbSwingAmount, time, headYaw, headPitch, action, actionProgress, 0, 0.0F);
        }

        public void setupStanding(float limbSwing, float limbSwingAmount, float time, float headYaw, float headPitch,
                                  int action, float actionProgress, int environmentAction,
                                  float environmentProgress) {
            // Must run first, as every later step adds to or overwrites values on freshly reset
            // parts.
            resetDoll();
            // For example limbSwingAmount 0.25 gives walk 0.6 and ease 0.4; from about 0.417
            // upward walk is 1 and idle sway stops.
            float walk = Mth.clamp(limbSwingAmount * 2.4F, 0.0F, 1.0F);
            tailStride = limbSwing;
            tailMoving = walk;
            float ease = 1.0F - walk;
            float phase = limbSwing * 0.92F;
            // step swings between -1 and 1 over a stride; lift is its magnitude times walk, so the
            // torso bobs twice per stride.
            float step = Mth.sin(phase), lift = Mth.abs(step) * walk;
            float breath = Mth.sin(time * 0.09F) * ease;

            // Negative y is up in model space, so the torso rises by up to 0.16 at each step peak,
            // plus a small breathing offset.
            moveTorso(-(lift * 0.16F) + breath * 0.045F);
            head.yRot = Mth.clamp(headYaw * Mth.DEG_TO_RAD, -0.72F, 0.72F);
            head.xRot = Mth.clamp(headPitch * Mth.DEG_TO_RAD, -0.38F, 0.42F);
            head.zRot = Mth.sin(time * 0.033F) * 0.035F * ease;
            body.zRot = step * walk * 0.022F;
            head.x += step * walk * 0.07F;
            leftArm.xRot = -step * walk * 0.38F;
            rightArm.xRot = step * walk * 0.38F;
            leftArm.zRot = -0.07F - breath * 0.015F;
            rightArm.zRot = 0.07F + breath * 0.015F;
            leftLeg.xRot = step * walk * 0.57F;
            rightLeg.xRot = -step * walk * 0.57F;
            // Each leg's pivot height is recomputed after its swing so the sole stays on FEET_Y;
            // the leg on the matching side of step is raised up to 0.65 extra, lifting that foot
            // clear.
            plantFoot(leftLeg, Mth.clamp(-step, 0.0F, 1.0F) * walk * 0.65F);
            plantFoot(rightLeg, Mth.clamp(step, 0.0F, 1.0F) * walk * 0.65F);

            // t goes 0 to 1 at progress 0.5 and back to 0, e.g. progress 0.25 gives about 0.71, so
            // each action blends in and out; progress outside 0 to 1 is clamped.
            float t = Mth.sin(Mth.clamp(actionProgress, 0.0F, 1.0F) * Mth.PI);
            // Any action not listed, including 0, leaves the base pose unchanged.
            switch (action) {
                case 1 -> {
                    rightArm.xRot = Mth.lerp(t, rightArm.xRot, -2.45F);
                    rightArm.zRot += (0.45F + Mth.sin(time * 0.32F) * 0.20F) * t;
                    head.zRot -= 0.12F * t;
                }
                case 2 -> head.zRot += 0.25F * t;
                case 3 -> {
                    leftArm.xRot = Mth.lerp(t, leftArm.xRot, -2.65F);
                    leftArm.yRot = 0.24F * t;
                    leftArm.zRot -= 0.28F * t;
                    head.xRot -= 0.12F * t;
                    head.zRot += 0.10F * t;
                    // At t 1 the head becomes about 1.245 wide and deep and 1.062 tall.
                    head.xScale = head.zScale = HEAD_SIZE * (1.0F + 0.055F * t);
                    head.yScale = HEAD_SIZE * (1.0F - 0.10F * t);
                    moveTorso(0.30F * t);
                }
                case 4 -> {
                    leftArm.xRot = rightArm.xRot = -1.18F * t;
                    leftArm.yRot = 0.25F * t;
                    rightArm.yRot = -0.25F * t;
                    head.xRot += 0.18F * t;
                }
                case 5 -> {
                    leftArm.zRot -= 0.72F * t;
                    rightArm.zRot += 0.72F * t;
                    leftArm.xRot = rightArm.xRot = -0.55F * t;
                    head.zRot += 0.12F * t;
                }
                case 6 -> {
                    leftLeg.xRot += Mth.sin(time * 0.19F) * 0.18F * ease * t;
                    plantFoot(leftLeg, 0.15F * ease * t);
                }
                case 10 -> {
                    leftArm.zRot -= 2.1F * t;
                    rightArm.zRot += 2.1F * t;
                    head.xRot -= 0.18F * t;
                }
                case 11 -> {
                    rightArm.xRot = -0.7F * t;
                    rightArm.yRot = -0.65F * t;
                    rightArm.zRot += Mth.sin(time * 0.22F) * 0.15F * t;
                    head.xRot += 0.16F * t;
                }
                case 12 -> {
                    leftArm.xRot = rightArm.xRot = -2.35F * t;
                    head.zRot += 0.18F * t;
                }
            }

            // Two sines with different periods drive the idle head turn; ease scales it to zero
            // while walking.
            float idleTurn = Mth.sin(time * 0.021F) * 0.11F + Mth.sin(time * 0.047F) * 0.045F;
            head.yRot += idleTurn * ease;
            body.zRot += Mth.sin(time * 0.031F) * 0.018F * ease;
            // Computed before applyEnvironment because a sneeze there can raise it.
            blink = blinkEnvelope(time);
            applyEnvironment(environmentAction, environmentProgress, time);

            // Re-applies the action 3 head scale after the environment pass.
            if (action == 3) {
                head.xScale = head.zScale = HEAD_SIZE * (1.0F + 0.055F * t);
                head.yScale = HEAD_SIZE * (1.0F - 0.10F * t);
            }
            // Overlay parts must copy the base parts after every pose change.
            copySkinLayers();
        }

        private float blinkEnvelope(float time) {
            // One blink every 83 ticks, with a second one in every seventh cycle.
            int slot = Math.floorDiv((int) Math.floor(time), 83);
            float local = time - slot * 83.0F;
            // A triangle of half-width 3 ticks peaking at local 42, e.g. local 40.5 gives 0.5;
            // floorDiv keeps local in 0 to 83 for negative times too. Slot 0 counts as a seventh
            // cycle.
            float blink = Mth.clamp(1.0F - Math.abs(local - 42.0F) / 3.0F, 0.0F, 1.0F);
            if (slot % 7 == 0) blink = Math.max(blink, Mth.clamp(1.0F - Math.abs(local - 49.0F) / 2.0F, 0.0F, 1.0F));
            return blink;
        }

        private void applyEnvironment(int action, float progress, float time) {
            // Environment actions 7, 8 and 9 become flags 1, 2 and 4; any other value gives 0.
            int flags = action == 7 ? 1
                    : action == 8 ? 2 : action == 9 ? 4 : 0;
            // Action 7 supplies progress in the second slot and action 8 in the third; otherwise
            // they are 0 and -1.
            applyWeather(new TwoIDollWeather.Pose(flags,
                    action == 7 ? progress : 0.0F,
                    action == 8 ? progress : -1.0F), time);
        }

        public void applyWeather(TwoIDollWeather.Pose pose, float time) {
            // Eases the open amount, e.g. 0.5 gives sin(π/4), about 0.707.
            float open = Mth.sin(pose.open() * Mth.HALF_PI);
            // A doll sharing an umbrella hides its own copy unless it is the holder.
            umbrella.visible = open > 0.01F && (!sharedUmbrella || umbrellaHolder);
            ModelPart canopy = umbrella.getChild("canopy");
            float extent = sharedUmbrella ? 1.35F : 1.0F;
            // For example shared and eased open 0.707 gives about 0.95; the 0.05 floor keeps the
            // canopy transform from collapsing.
            canopy.xScale = canopy.zScale = Math.max(0.05F, open * extent);
            // Canopy height runs from 0.65 closed to 1.0 fully open.
            canopy.yScale = 0.65F + open * 0.35F;
            noseDrop.visible = (pose.flags() & 2) != 0;
            if (umbrella.visible) {
                // A fixed holding pose that overrides any action's right-arm motion.
                rightArm.xRot = -0.50F;
                rightArm.yRot = 0.0F;
                rightArm.zRot = 1.14F;
                head.yRot += Mth.sin(time * 0.09F) * 0.05F * open;
            }
            if (noseDrop.visible) {
                // The drop length cycles between 0.55 and 0.99.
                noseDrop.yScale = 0.55F + (Mth.sin(time * 0.07F) + 1.0F) * 0.22F;
                // A negative sneeze value, such as the -1 applyEnvironment uses, skips the sneeze
                // motion.
                if (pose.sneeze() >= 0.0F) {
                    // Peaks at sneeze progress 0.5; blink is raised to at least this so the eyes
                    // close with it.
                    float sneeze = Mth.sin(pose.sneeze() * Mth.PI);
                    head.xRot += 0.42F * sneeze;
                    head.y += 0.22F * sneeze;
                    leftArm.xRot = Mth.lerp(sneeze, leftArm.xRot, -1.35F);
                    leftArm.zRot -= 0.18F * sneeze;
                    blink = Math.max(blink, sneeze);
                }
            }
            if ((pose.flags() & 4) != 0) {
                // A fast ±0.055 shake; the right arm joins only when it is not holding the
                // umbrella.
                float jitter = Mth.sin(time * 0.95F) * 0.055F;
                body.zRot += jitter;
                head.zRot += jitter * 1.3F;
                leftArm.xRot = -0.60F + jitter;
                if (!umbrella.visible) rightArm.xRot = -0.60F - jitter;
                head.xRot += 0.10F;
            }
            // Keep the seated torso resting on the ground.
            if (seated) {
                // rest is the body pivot's height above the ground for the rolled torso; at roll 0
                // it is 9.1875, so body.y ends at 14.8125, the same height setupDecoration sets.
                // Shifting by the difference keeps head and arms in place relative to the body.
                float rest = 9.1875F * Mth.cos(body.zRot) + 4.25F * body.xScale * Math.abs(Mth.sin(body.zRot));
                moveTorso(FEET_Y - rest - body.y);
            }
            if (umbrella.visible) {
                // Place the umbrella in the right hand.
                head.yRot = Mth.clamp(head.yRot, -0.40F, 0.40F);
                head.zRot = Mth.clamp(head.zRot, -0.07F, 0.07F);
                head.xRot = Mth.clamp(head.xRot, -0.30F, 0.40F);
                // The grip point sits 10 units down the arm times its height scale (0.5, so 5) and
                // -0.5625 sideways by arm width; it is rotated by the arm's roll in x and y, and
                // its pitch gives the z offset. This runs after the seated shift, so it follows
                // the moved arm.
                float gripSide = -rightArm.xScale, grip = 10.0F * rightArm.yScale;
                float fingers = grip * (float) Math.cos(rightArm.xRot);
                float rollCos = (float) Math.cos(rightArm.zRot);
                float rollSin = (float) Math.sin(rightArm.zRot);
                umbrella.setPos(rightArm.x + gripSide * rollCos - fingers * rollSin,
                        rightArm.y + gripSide * rollSin + fingers * rollCos,
                        rightArm.z + grip * (float) Math.sin(rightArm.xRot));
            }
            // Re-poses the tail from the final body height and roll.
            updateTail(time);
            copySkinLayers();
        }

        /**
         * The holder flag starts true, so a lone doll shows its umbrella.
         */
        public void setSharedUmbrella(boolean sharedUmbrella, boolean umbrellaHolder) {
            this.sharedUmbrella = sharedUmbrella;
            this.umbrellaHolder = umbrellaHolder;
        }

        public float blink() {
            return blink;
        }

        public boolean noseVisible() {
            return noseDrop.visible;
        }

        /**
         * The tail draws itself first; the shaft and nose drop use the accessories texture with
         * cutout and no culling, and ModelPart skips drawing an invisible umbrella.
         */
        public void renderAccessories(com.mojang.blaze3d.vertex.PoseStack poseStack,
                                      net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight, int packedOverlay) {
            tail.render(poseStack, buffer, packedLight, packedOverlay);
            com.mojang.blaze3d.vertex.VertexConsumer accessory = buffer.getBuffer(
                    net.minecraft.client.renderer.RenderType.entityCutoutNoCull(ACCESSORIES));
            umbrella.render(poseStack, accessory, packedLight, packedOverlay);
            if (noseDrop.visible) {
                poseStack.pushPose();
                // The nose drop is a root part, not a head child, so the head's transform is
                // applied by hand and popped afterwards.
                head.translateAndRotate(poseStack);
                noseDrop.render(poseStack, accessory, packedLight, packedOverlay);
                poseStack.popPose();
            }
            if (umbrella.visible) {
                poseStack.pushPose();
                umbrella.translateAndRotate(poseStack);
                // The canopy transform stacks on the umbrella's, so the separately drawn canopy
                // sits on the shaft top with its open scale.
                umbrella.getChild("canopy").translateAndRotate(poseStack);
                TwoIUmbrellaCanopy.render(poseStack, buffer, packedLight, packedOverlay);
                poseStack.popPose();
            }
        }

        public boolean umbrellaVisible() {
            return umbrella.visible;
        }

        private static void plantFoot(ModelPart leg, float extraDrop) {
            // For example xRot 0.57 gives soleDepth about 5.05 + 0.81 = 5.86, so leg.y is about
            // 18.14.
            leg.y = FEET_Y - soleDepth(leg.xRot) - extraDrop;
        }

        private static float soleDepth(float angle) {
            // 6 is the scaled leg length, 12 times LEG_HEIGHT, and 1.5 is half the scaled depth, 4
            // times LEG_DEPTH halved.
            return 6.0F * Mth.cos(angle) + 1.5F * Mth.abs(Mth.sin(angle));
        }

        public float footBottom(ModelPart leg) {
            // Inverse of plantFoot: gives FEET_Y minus any extra lift that plantFoot applied.
            return leg.y + soleDepth(leg.xRot);
        }

        private void resetDoll() {
            // Restores pivots and rotations; scales are set explicitly below.
            for (ModelPart part : resetParts) part.resetPose();
            // Inherited flags are cleared so values set elsewhere do not carry into this pose.
            crouching = false;
            riding = false;
            young = false;
            swimAmount = 0.0F;
            attackTime = 0.0F;
            head.zScale = head.yScale = head.xScale = HEAD_SIZE;
            umbrella.visible = false;
            noseDrop.visible = false;
            blink = 0.0F;
            carryMotion = TwoIDollCarryMotion.Pose.STILL;
            tailMoving = 0.0F;
            tailStride = 0.0F;
            seated = false;
            // Turns the 8 by 12 by 4 body into 7 by 9 by 4.5.
            body.xScale = 0.875F;
            body.yScale = BODY_HEIGHT;
            body.zScale = 1.125F;
            // Arms become 2.25 by 6 by 3 and legs 3 by 6 by 3 from their 4 by 12 by 4 cubes.
            leftArm.xScale = rightArm.xScale = ARM_WIDTH;
            leftArm.yScale = rightArm.yScale = LEG_HEIGHT;
            leftArm.zScale = rightArm.zScale = LEG_DEPTH;
            leftLeg.xScale = rightLeg.xScale = LEG_DEPTH;
            leftLeg.yScale = rightLeg.yScale = LEG_HEIGHT;
            leftLeg.zScale = rightLeg.zScale = LEG_DEPTH;
        }

        /**
         * Legs are left out, so callers place them separately.
         */
        private void moveTorso(float dy) {
            head.y += dy;
            body.y += dy;
            leftArm.y += dy;
            rightArm.y += dy;
        }

        public void setupDecoration(float time) {
            resetDoll();
            seated = true;
            // Equals what seatLeg yields for a horizontal leg: 24 - 1.6875.
            float seatedHipY = 22.3125F;
            // Moves the neck pivot from 9 to 14.8125, the same height the seated check in
            // applyWeather keeps.
            moveTorso(4.125F + 1.6875F);
            leftLeg.y = rightLeg.y = seatedHipY;
            leftLeg.z = rightLeg.z = -1.6F;
            leftLeg.x = 2.6F;
            rightLeg.x = -2.6F;
            leftLeg.xRot = rightLeg.xRot = -Mth.HALF_PI;
            leftLeg.yRot = -0.24F;
            rightLeg.yRot = 0.24F;
            float breath = Mth.sin(time * 0.08F);
            head.zRot = Mth.sin(time * 0.029F) * 0.04F;
            head.y += breath * 0.04F;
            leftArm.xRot = rightArm.xRot = -0.13F;
            leftArm.zRot = -0.10F;
            rightArm.zRot = 0.10F;
            // A new idle pose every 200 ticks, played during the first 120 of them.
            int slot = Math.floorDiv((int) time, 200);
            float local = (time - slot * 200.0F) / 120.0F;
            float t = local < 1.0F ? Mth.sin(local * Mth.PI) : 0.0F;
            // floorMod keeps the case in 0 to 11 even for negative slots.
            switch (Math.floorMod(slot, 12)) {
                case 0 -> {
                    head.yRot = Mth.sin(local * Mth.TWO_PI) * 0.40F * t;
                    head.xRot = -0.10F * t;
                }
                case 1 -> {
                    leftLeg.xRot += Mth.sin(time * 0.20F) * 0.17F * t;
                    rightLeg.xRot -= Mth.sin(time * 0.20F) * 0.17F * t;
                }
                case 2 -> {
                    rightArm.xRot = -2.40F * t;
                    rightArm.zRot += (0.36F + Mth.sin(time * 0.28F) * 0.20F) * t;
                    head.zRot += 0.12F * t;
                }
                case 3 -> {
                    leftArm.zRot -= 2.25F * t;
                    rightArm.zRot += 2.25F * t;
                    head.xRot -= 0.20F * t;
                }
                case 4 -> {
                    head.xRot += (0.28F + Mth.sin(time * 0.08F) * 0.09F) * t;
                    head.zRot += 0.13F * t;
                    head.y += 0.13F * t;
                }
                case 5 -> {
                    rightArm.xRot = -0.80F * t;
                    rightArm.yRot = -0.65F * t;
                    rightArm.zRot += Mth.sin(time * 0.19F) * 0.17F * t;
                    head.xRot += 0.16F * t;
                }
                case 6 -> {
                    head.zRot += 0.27F * t;
                    leftLeg.xRot += Mth.sin(time * 0.16F) * 0.08F * t;
                }
                case 7 -> {
                    leftArm.xRot = rightArm.xRot = -2.55F * t;
                    leftArm.yRot = 0.20F * t;
                    rightArm.yRot = -0.20F * t;
                    head.xRot += 0.13F * t;
                }
                case 8 -> {
                    head.zRot += 0.08F * t;
                    head.yRot -= 0.28F * t;
                    leftArm.xRot -= 0.22F * t;
                    rightArm.xRot += 0.22F * t;
                }
                case 9 -> {
                    head.xRot += 0.10F * t;
                    head.yRot += Mth.sin(time * 0.21F) * 0.20F * t;
                    leftArm.zRot -= 0.35F * t;
                    rightArm.zRot -= 0.18F * t;
                }
                case 10 -> {
                    head.zRot -= 0.12F * t;
                    leftArm.xRot = -0.72F * t;
                    rightArm.xRot = -0.42F * t;
                    head.xRot -= 0.16F * t;
                }
                case 11 -> {
                    leftLeg.xRot += 0.22F * t;
                    rightLeg.xRot -= 0.22F * t;
                    head.zRot += 0.18F * t;
                }
            }
            // Unlike the standing pose, this idle turn is not faded by walking.
            head.yRot += Mth.sin(time * 0.021F) * 0.10F + Mth.sin(time * 0.047F) * 0.04F;
            blink = blinkEnvelope(time);
            // Runs after the cases, which can change leg pitch, so the seat height matches the
            // final angle.
            seatLeg(leftLeg);
            seatLeg(rightLeg);
            updateTail(time);
            copySkinLayers();
        }

        private static void seatLeg(ModelPart leg) {
            float cos = Mth.cos(leg.xRot);
            // With cos at least 0 the pitch term is 6.125 times cos, otherwise -0.125 times cos;
            // at pitch -π/2 only 1.6875 remains, giving y 22.3125.
            float bottom = (cos >= 0.0F ? 12.25F : -0.25F) * 0.5F * cos + 1.6875F * Math.abs(Mth.sin(leg.xRot));
            leg.y = FEET_Y - bottom;
        }

        public void applyCarriedMotion(TwoIDollCarryMotion.Pose pose, float time) {
            // Re-poses the tail first, then adds head sway scaled by airborne; falling 1 puts both
            // arms fully at -2.85.
            applyTailMotion(pose, time);
            head.yRot += Mth.sin(time * 0.17F) * 0.32F * pose.airborne();
            head.xRot -= 0.15F * pose.airborne();
            head.zRot += 0.08F * Mth.sin(time * 0.12F) * pose.airborne();
            leftArm.xRot = Mth.lerp(pose.falling(), leftArm.xRot, -2.85F);
            rightArm.xRot = Mth.lerp(pose.falling(), rightArm.xRot, -2.85F);
            leftArm.zRot = Mth.lerp(pose.falling(), leftArm.zRot, 0.45F);
            rightArm.zRot = Mth.lerp(pose.falling(), rightArm.zRot, -0.45F);
            copySkinLayers();
        }

        public void applyTailMotion(TwoIDollCarryMotion.Pose pose, float time) {
            // Kept until the next resetDoll, so later updateTail calls in the same frame reuse it.
            carryMotion = pose;
            updateTail(time);
        }

        private void updateTail(float time) {
            tail.pose(seated, body.y, body.zRot, time, tailStride, tailMoving, carryMotion);
        }

        /**
         * These getters return what the tail computed at its most recent updateTail call.
         */
        public float tailYaw() {
            return tail.tipYaw();
        }

        public float tailPitch() {
            return tail.tipPitch();
        }

        public float tailBottom() {
            return tail.bottom();
        }

        public net.minecraft.world.phys.Vec3 tailTip() {
            return tail.tip();
        }

        public net.minecraft.world.phys.Vec3 tailAttachment() {
            return tail.attachment();
        }

        /**
         * Each overlay part copies its base part's pivot, rotation and visibility so the skin's
         * outer layer moves with it.
         */
        private void copySkinLayers() {
            hat.copyFrom(head);
            jacket.copyFrom(body);
            leftSleeve.copyFrom(leftArm);
            rightSleeve.copyFrom(rightArm);
            leftPants.copyFrom(leftLeg);
            rightPants.copyFrom(rightLeg);
        }
    }
}
