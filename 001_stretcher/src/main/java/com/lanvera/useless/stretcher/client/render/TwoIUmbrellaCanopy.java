/*
 * Builds a fixed umbrella canopy mesh once, when the class loads, and draws it as flat-coloured
 * quads. surface turns a normalised radius and an angle into a point on a domed octagon. build
 * walks eight panels and adds, for each, fabric quads, a rim strip, a dark rib along the seam and
 * an eight-point star. quad attaches a downward-facing normal to each entry. render streams every
 * stored quad, with its colour per vertex, into one cutout buffer.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class TwoIUmbrellaCanopy {
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("useless_stretcher", "textures/entity/two_i_umbrella.png");
    /**
     * One eighth of a turn, so eight sectors close the full circle.
     */
    private static final float SECTOR = (float) (Math.PI / 4.0);
    /**
     * In model pixels; vertex divides every coordinate by 16, so this is about 1.16 blocks.
     */
    public static final float CANOPY_RADIUS = 18.5f;
    /**
     * Alternating panel colours, chosen by panel % 2.
     */
    private static final int[] FABRIC = {0xF7F0E5, 0xADC9EE};
    /**
     * Must stay below FABRIC: build reads that array, and it is not a compile-time constant, so
     * declaring MESH earlier would run build while FABRIC is still null.
     */
    private static final List<Quad> MESH = build();

    private record Point(float x, float y, float z) {
    }

    private record Quad(Point a, Point b, Point c, Point d, float nx, float ny, float nz, int color) {
    }

    private TwoIUmbrellaCanopy() {
    }

    /**
     * fraction is the position inside the current sector (0 to 1), and within is the angle from
     * that sector's centre line. Dividing R·cos(S/2) by cos(within) puts the outline on straight
     * edges between the corners: about 17.09 at a sector centre and exactly 18.5 at a corner.
     * Height grows as radius^1.65 and bulges mid-sector by sin(fraction·π)·r². At radius 1 on a
     * centre line, y = -0.45 + 4.9 + 0.38 = 4.83. Radius 0 maps every angle to the origin.
     */
    private static Point surface(float radius, float angle, float offset) {
        float fraction = angle / SECTOR - (float) Math.floor(angle / SECTOR);
        float within = (fraction - 0.5f) * SECTOR;
        float edge = CANOPY_RADIUS * (float) Math.cos(SECTOR / 2.0) / (float) Math.cos(within);
        float y = -0.45f + 4.9f * (float) Math.pow(radius, 1.65)
                + 0.38f * (float) Math.sin(fraction * Math.PI) * radius * radius;
        return new Point(edge * radius * (float) Math.cos(angle), y + offset,
                edge * radius * (float) Math.sin(angle));
    }

    private static List<Quad> build() {
        List<Quad> mesh = new ArrayList<>();
        for (int panel = 0; panel < 8; panel++) {
            for (int arc = 0; arc < 4; arc++) {
                // Each panel is split into four arcs of SECTOR/4, and each arc into four radial
                // rings.
                float a = (panel + arc / 4.0f) * SECTOR;
                float b = (panel + (arc + 1) / 4.0f) * SECTOR;
                for (int ring = 0; ring < 4; ring++) {
                    float inner = ring / 4.0f;
                    float outer = (ring + 1) / 4.0f;
                    quad(mesh, surface(inner, a, 0), surface(inner, b, 0),
                            surface(outer, b, 0), surface(outer, a, 0), FABRIC[panel % 2]);
                }
                // Rim strip from 96.2% to 100% radius, dropped 0.035 below the fabric.
                quad(mesh, surface(0.962f, a, -0.035f), surface(0.962f, b, -0.035f),
                        surface(1.0f, b, -0.035f), surface(1.0f, a, -0.035f), 0xF4F7FF);
            }
            float angle = panel * SECTOR;
            for (int ring = 0; ring < 4; ring++) {
                // The 0.02 floor stops both rib edges collapsing onto the origin. The 0.99 factor
                // ends the rib just short of the edge. The rib is ±0.006 rad wide and lifted 0.08
                // above the fabric.
                float inner = Math.max(0.02f, ring / 4.0f);
                float outer = (ring + 1) / 4.0f * 0.99f;
                quad(mesh, surface(inner, angle - 0.006f, 0.08f), surface(inner, angle + 0.006f, 0.08f),
                        surface(outer, angle + 0.006f, 0.08f), surface(outer, angle - 0.006f, 0.08f), 0x46516B);
            }
            // A star centred at 71% radius on the panel's middle angle, built as a fan of eight
            // triangles. Each triangle is stored as a quad with b repeated as the fourth vertex.
            float middle = (panel + 0.5f) * SECTOR;
            Point center = surface(0.71f, middle, -0.045f);
            for (int point = 0; point < 8; point++) {
                Point a = starPoint(middle, point);
                Point b = starPoint(middle, (point + 1) % 8);
                quad(mesh, center, a, b, b, 0xD9BF82);
            }
        }
        return List.copyOf(mesh);
    }

    /**
     * Even points reach full length and odd points 0.32, which alternates long and short tips.
     * Cosine shifts the radius by up to 0.075, and sine shifts the angle by up to 0.095 rad. For
     * example, point 0 sits at radius 0.785 on the centre angle, and point 2 at radius 0.71, angle
     * +0.095.
     */
    private static Point starPoint(float angle, int point) {
        float phase = point * SECTOR;
        float length = point % 2 == 0 ? 1.0f : 0.32f;
        return surface(0.71f + (float) Math.cos(phase) * length * 0.075f,
                angle + (float) Math.sin(phase) * length * 0.095f, -0.045f);
    }

    /**
     * The normal is the cross product of the two diagonals (c−a) × (d−b). The 1e-5 floor keeps the
     * division finite when that product is zero.
     */
    private static void quad(List<Quad> mesh, Point a, Point b, Point c, Point d, int color) {
        float ux = c.x - a.x;
        float uy = c.y - a.y;
        float uz = c.z - a.z;
        float vx = d.x - b.x;
        float vy = d.y - b.y;
        float vz = d.z - b.z;
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = Math.max(1.0e-5f, (float) Math.sqrt(nx * nx + ny * ny + nz * nz));
        // Dividing by a negative length flips any upward normal, so every stored normal has y ≤ 0.
        if (ny > 0) {
            length = -length;
        }
        mesh.add(new Quad(a, b, c, d, nx / length, ny / length, nz / length, color));
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Every vertex uses UV 0.5, 0.5, so one texel is sampled and the visible colour comes from
        // the vertex colour. No-cull shows both faces.
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        for (Quad quad : MESH) {
            vertex(vertices, pose.last(), quad.a, quad, light, overlay);
            vertex(vertices, pose.last(), quad.b, quad, light, overlay);
            vertex(vertices, pose.last(), quad.c, quad, light, overlay);
            vertex(vertices, pose.last(), quad.d, quad, light, overlay);
        }
    }

    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, Point p, Quad quad,
                               int light, int overlay) {
        // Scales pixels to blocks and unpacks 0xRRGGBB into channels with full alpha.
        vertices.addVertex(pose, p.x / 16.0f, p.y / 16.0f, p.z / 16.0f)
                .setColor(quad.color >> 16 & 255, quad.color >> 8 & 255, quad.color & 255, 255)
                .setUv(0.5f, 0.5f)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, quad.nx, quad.ny, quad.nz);
    }
}
