/*
 * Builds, poses and draws a seven-bone skinned tail mesh with a ribbon attached near its end. When
 * the class loads, it reads the bone geometry from a JSON resource, gives each vertex cylindrical
 * texture coordinates and a blend between two adjacent bones, and subdivides it; the ribbon mesh
 * is built in code. Each frame pose must run first: it fills the per-bone angles and, through
 * calculateBottom, rebuilds the attachment, skin and ribbon matrices and caches the tip and the
 * largest y. render, attachment, bottom and tip only read that shared state, so before any pose
 * they see identity matrices and zeros.
 */
package com.lanvera.useless.stretcher.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class TwoIDollTail {
    /**
     * Both the fur and the ribbon use this texture; the ribbon samples one fixed rectangle of it
     * (see renderFace).
     */
    private static final ResourceLocation FUR = ResourceLocation.fromNamespaceAndPath("useless_stretcher", "textures/entity/two_i_tail.png");
    /**
     * Vertex in model units: position, texture u and v, the indices a and b of the two skin
     * matrices it blends, and the weight toward b. The three-argument form leaves both indices at
     * 0 with weight zero, which suits ribbon points because only ribbonMatrix transforms them.
     */
    private record Point(float x, float y, float z, float u, float v, int a, int b, float weight) {
        Point(float x, float y, float z) {
            this(x, y, z, 0, 0, 0, 0, 0);
        }
    }
    /**
     * Quad with a unit normal taken from its winding; triangles repeat their third corner as d.
     */
    private record Face(Point a, Point b, Point c, Point d, float nx, float ny, float nz, boolean marking, int tint) {}
    private record Bone(Point pivot, List<Face> faces) {}
    /**
     * Static initialisation order matters: SUPPORT reads BONES and RIBBON_CORNERS reads RIBBON, so
     * each must stay below what it depends on.
     */
    private static final Bone[] BONES = loadGeometry();
    /**
     * Record equality in distinct() collapses corners shared by neighbouring faces, so
     * calculateBottom checks each position once.
     */
    private static final Point[] SUPPORT = Arrays.stream(BONES).flatMap(b -> b.faces.stream()).flatMap(f -> Stream.of(f.a, f.b, f.c, f.d)).distinct().toArray(Point[]::new);
    private static final List<Face> RIBBON = createRibbon();
    private static final Point[] RIBBON_CORNERS = RIBBON.stream().flatMap(f -> Stream.of(f.a, f.b, f.c, f.d)).distinct().toArray(Point[]::new);
    /**
     * Per-bone angles in radians, written by pose; indices match BONES and skin, and every loop
     * assumes exactly seven bones.
     */
    private final float[] pitch = new float[7];
    private final float[] yaw = new float[7];
    private final Matrix4f matrix = new Matrix4f();
    private final Matrix4f ribbonMatrix = new Matrix4f();
    /**
     * Root transform without yaw and pitch; vertices near the tail base blend toward it by
     * rootWeight.
     */
    private final Matrix4f attachment = new Matrix4f();
    /**
     * Per-bone matrices that take model-space points, which already include pivot offsets, to
     * posed positions.
     */
    private final Matrix4f[] skin = IntStream.range(0, 7).mapToObj(i -> new Matrix4f()).toArray(Matrix4f[]::new);
    private float rootY, rootRoll, rootPitch, rootYaw, heightScale, cachedBottom, ribbonPitch, ribbonRoll, tipX, tipY, tipZ;

    /**
     * Expects a "bones" array whose entries each hold a three-number pivot and cubes of eight
     * corners; a missing resource or any shape error becomes an IllegalStateException during class
     * initialisation.
     */
    private static Bone[] loadGeometry() {
        try (InputStream stream = TwoIDollTail.class.getResourceAsStream("/assets/useless_stretcher/models/entity/two_i_tail.json")) {
            if (stream == null) throw new IllegalStateException("Missing 2i tail geometry");
            var source = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("bones");
            Bone[] bones = new Bone[source.size()];
            for (int i = 0; i < bones.length; i++) {
                JsonObject bone = source.get(i).getAsJsonObject();
                JsonArray pivot = bone.getAsJsonArray("pivot");
                List<Face> faces = new ArrayList<>();
                for (JsonElement cube : bone.getAsJsonArray("cubes")) {
                    Point[] p = new Point[8];
                    for (int j = 0; j < 8; j++) {
                        JsonArray v = cube.getAsJsonArray().get(j).getAsJsonArray();
                        float x = v.get(0).getAsFloat(), y = v.get(1).getAsFloat(), z = v.get(2).getAsFloat();
                        // Only the pivot's y and z are added to the corner; x is left as given.
                        p[j] = furPoint(x, y, z, pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat());
                    }
                    // The six corner orders are the same ones box uses, so winding decides each
                    // face normal.
                    face(faces, p, 0, 1, 5, 4, false, 0xffffff);
                    face(faces, p, 2, 6, 7, 3, false, 0xffffff);
                    face(faces, p, 0, 4, 6, 2, false, 0xffffff);
                    face(faces, p, 1, 3, 7, 5, false, 0xffffff);
                    face(faces, p, 0, 2, 3, 1, false, 0xffffff);
                    face(faces, p, 4, 5, 7, 6, false, 0xffffff);
                }
                List<Face> smooth = new ArrayList<>();
                // Bone 2 is split 4 by 4 and every other bone 2 by 2, so each cube face becomes 16
                // or 4 quads.
                for (Face f : faces) subdivide(smooth, f, i == 2 ? 4 : 2);
                bones[i] = new Bone(new Point(pivot.get(0).getAsFloat(), pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat()), List.copyOf(smooth));
            }
            return bones;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load 2i tail geometry", e);
        }
    }

    // Interpolates two points, wrapping u across the texture seam.
    private static Point mix(Point a, Point b, float t) {
        float bu = b.u;
        // Shifting b's u by one keeps the interpolation on the short way round. Example: a.u = .9,
        // b.u = .1 gives bu = 1.1 and a midpoint u of 1.0 rather than .5.
        if (bu - a.u > .5f) bu -= 1;
        if (a.u - bu > .5f) bu += 1;
        // weightedPoint recomputes bone indices and weight from the new position instead of
        // interpolating them.
        return weightedPoint(Mth.lerp(t, a.x, b.x), Mth.lerp(t, a.y, b.y), Mth.lerp(t, a.z, b.z), Mth.lerp(t, a.u, bu), Mth.lerp(t, a.v, b.v));
    }

    /**
     * Splits a quad into an n by n grid by bilinear interpolation: rows step along edges a-d and
     * b-c, columns across each row; normal and tint are copied unchanged.
     */
    private static void subdivide(List<Face> out, Face f, int n) {
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) {
            Point l0 = mix(f.a, f.d, y / (float) n);
            Point r0 = mix(f.b, f.c, y / (float) n);
            Point l1 = mix(f.a, f.d, (y + 1f) / n);
            Point r1 = mix(f.b, f.c, (y + 1f) / n);
            out.add(new Face(
                mix(l0, r0, x / (float) n), mix(l0, r0, (x + 1f) / n),
                mix(l1, r1, (x + 1f) / n), mix(l1, r1, x / (float) n),
                f.nx, f.ny, f.nz, false, f.tint));
        }
    }

    // Maps a vertex to cylindrical texture coordinates around the tail's centre curve.
    private static Point furPoint(float x, float y, float z, float py, float pz) {
        float[] cy = {0, 2.5f, 3.7f, 2.4f, -.5f, -3.4f, -6f};
        float[] cz = {0, 1.9f, 4.7f, 7.4f, 9.5f, 10.1f, 9.6f};
        float gy = y + py, gz = z + pz, best = Float.MAX_VALUE, arc = 0, along = 0, radial = 0, total = 0;
        for (int i = 0; i < cy.length - 1; i++) {
            float dy = cy[i + 1] - cy[i], dz = cz[i + 1] - cz[i], length = Mth.sqrt(dy * dy + dz * dz);
            // Projects (gy, gz) onto one segment of the six-segment cy/cz polyline; clamping t
            // keeps the foot on the segment.
            float t = Mth.clamp(((gy - cy[i]) * dy + (gz - cz[i]) * dz) / (length * length), 0, 1);
            float ey = gy - cy[i] - t * dy, ez = gz - cz[i] - t * dz, dist = ey * ey + ez * ez;
            if (dist < best) {
                best = dist;
                along = arc + t * length;
                // along is the arc length up to the nearest foot; radial is the signed
                // perpendicular offset, its sign given by the 2D cross product with the segment
                // direction.
                radial = (ey * dz - ez * dy) / length;
            }
            arc += length;
            total = arc;
        }
        // The angle of (x, radial) around the centre line becomes u in 0..1. Example: x = 0 with
        // radial > 0 gives u = .5; radial = 0 with x > 0 gives u = .75.
        float u = .5f + (float) Math.atan2(x, radial) / 6.2831855f;
        // v runs from 0 at the start of the centre line to .74 at its end.
        return weightedPoint(x, gy, gz, u, Mth.clamp(along / total, 0, 1) * .74f);
    }

    // Assigns the two nearest bones and a smoothstep blend weight between them.
    private static Point weightedPoint(float x, float y, float z, float u, float v) {
        float[] cy = {0, 2.47358f, 2.19175f, -1.71243f, -2.6044f, -4.33778f, -5.90146f};
        float[] cz = {0, 1.69704f, 3.7538f, 9.9476f, 10.16067f, 10.00902f, 9.58112f};
        float best = Float.MAX_VALUE, weight = 0; int a = 0;
        // Index a is the nearest of six segments and b = a + 1, so indices stay within 0..6, the
        // bounds of skin.
        for (int i = 0; i < 6; i++) {
            float dy = cy[i + 1] - cy[i], dz = cz[i + 1] - cz[i];
            float t = Mth.clamp(((y - cy[i]) * dy + (z - cz[i]) * dz) / (dy * dy + dz * dz), 0, 1);
            float ey = y - cy[i] - t * dy, ez = z - cz[i] - t * dz, dist = ey * ey + ez * ez;
            if (dist < best) {
                best = dist;
                a = i;
                // Smoothstep keeps weights continuous across joints: the end of segment i and the
                // start of segment i + 1 both follow bone i + 1 fully. Example: t = .25 gives
                // .15625.
                weight = t * t * (3 - 2 * t);
            }
        }
        return new Point(x, y, z, u, v, a, a + 1, weight);
    }

    /**
     * Builds a mirrored shape in local space: per side a five-ring tube capped at both ends and a
     * thin fan of five outer points around t5, then two centred boxes.
     */
    private static List<Face> createRibbon() {
        List<Face> mesh = new ArrayList<>();
        // side is -1 then 1 and multiplies every x; the winding is swapped for side > 0 so the
        // mirrored half keeps the same facing as the first.
        for (int side = -1; side <= 1; side += 2) {
            float[] xs = {.16f, .55f, 1.15f, 1.65f, 1.83f};
            float[] heights = {.14f, .38f, .6f, .62f, .43f};
            Point[][] rings = new Point[5][8];
            // Each ring is an ellipse of eight points in the y-z plane at x = side * xs[i], its
            // centre y falling by .12 per unit of x.
            for (int i = 0; i < 5; i++) for (int j = 0; j < 8; j++) {
                float angle = j * 6.2831855f / 8;
                rings[i][j] = new Point(
                    side * xs[i],
                    -.12f * xs[i] + Mth.cos(angle) * heights[i],
                    .22f + Mth.sin(angle) * (.1f + heights[i] * .28f));
            }
            for (int i = 0; i < 4; i++) for (int j = 0; j < 8; j++) {
                int next = (j + 1) % 8;
                Point[] p = {rings[i][j], rings[i + 1][j], rings[i + 1][next], rings[i][next]};
                // The tint depends only on j, so bands run along the tube: j 1 and 2 get the first
                // colour, 0 and 3 the second, 4 and 7 the third, 5 and 6 the last.
                int tint = j == 1 || j == 2 ? 0xe6effc : j < 4 ? 0xc8ddf8 : j == 4 || j == 7 ? 0xa4c2ec : 0xb6d0f2;
                if (side > 0) face(mesh, p, 3, 2, 1, 0, false, tint);
                else face(mesh, p, 0, 1, 2, 3, false, tint);
            }
            // Triangle fans close rings 0 and 4; the winding test flips with end and with side, so
            // the two caps of one tube face opposite ways along x.
            for (int end : new int[] {0, 4}) {
                Point center = new Point(side * xs[end], -.12f * xs[end], .22f);
                for (int j = 0; j < 8; j++) {
                    Point a = rings[end][j], b = rings[end][(j + 1) % 8];
                    int tint = end == 0 ? 0xbed5f3 : 0xc8ddf8;
                    if ((end == 4) == (side > 0)) triangle(mesh, center, a, b, tint);
                    else triangle(mesh, center, b, a, tint);
                }
            }

            Point t0 = new Point(side * .24f, .2f, .13f);
            Point t1 = new Point(side * .83f, .26f, .11f);
            Point t2 = new Point(side * 1.04f, 2.02f, .18f);
            Point t3 = new Point(side * .73f, 1.72f, .24f);
            Point t4 = new Point(side * .5f, 2.1f, .16f);
            Point t5 = new Point(side * .39f, 1.1f, .34f);
            // Front points t0..t4, with back copies .08 lower in z, fan around t5 and backCenter;
            // the edge quads between front and back give the piece its depth.
            Point[] front = {t0, t1, t2, t3, t4};
            Point[] back = new Point[5];
            Point backCenter = new Point(t5.x, t5.y, t5.z - .08f);
            int[] colors = {0xd9e8fc, 0xaac8f0, 0x91b5e8, 0xbdd6f5, 0xc9def8};
            for (int j = 0; j < 5; j++) back[j] = new Point(front[j].x, front[j].y, front[j].z - .08f);
            for (int j = 0; j < 5; j++) {
                int next = (j + 1) % 5;
                if (side > 0) {
                    triangle(mesh, front[j], front[next], t5, colors[j]);
                    triangle(mesh, back[next], back[j], backCenter, colors[j]);
                    face(mesh, new Point[] {front[j], back[j], back[next], front[next]}, 0, 1, 2, 3, false, 0x9dbce8);
                } else {
                    triangle(mesh, front[next], front[j], t5, colors[j]);
                    triangle(mesh, back[j], back[next], backCenter, colors[j]);
                    face(mesh, new Point[] {front[j], front[next], back[next], back[j]}, 0, 1, 2, 3, false, 0x9dbce8);
                }
            }
        }
        // Added once after both sides and not scaled by side; the second box is turned π/4 about
        // z.
        box(mesh, 0, .02f, .32f, .48f, .52f, .38f, 0, 0, 0, 0xc2d9f6);
        box(mesh, 0, .05f, .55f, .24f, .24f, .07f, 0, 0, .7853982f, 0xdecba3);
        return List.copyOf(mesh);
    }

    /**
     * Stored as a quad whose last corner repeats c, because renderFace always emits four vertices.
     */
    private static void triangle(List<Face> out, Point a, Point b, Point c, int tint) {
        face(out, new Point[] {a, b, c}, 0, 1, 2, 2, false, tint);
    }

    /**
     * Each centred corner is translated, then rotated about z, y and x in that order; the faces
     * reuse the cube corner orders.
     */
    private static void box(List<Face> out, float x, float y, float z, float w, float h, float d, float rx, float ry, float rz, int tint) {
        Matrix4f m = new Matrix4f().translation(x, y, z).rotateZ(rz).rotateY(ry).rotateX(rx);
        Point[] p = new Point[8];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i picks the x sign, bit 1 y and bit 2 z, so corner 0 is (-w/2, -h/2, -d/2)
            // and corner 7 is (w/2, h/2, d/2).
            Vector3f v = new Vector3f((i & 1) == 0 ? -w / 2 : w / 2, (i & 2) == 0 ? -h / 2 : h / 2, (i & 4) == 0 ? -d / 2 : d / 2).mulPosition(m);
            p[i] = new Point(v.x, v.y, v.z);
        }
        face(out, p, 0, 1, 5, 4, false, tint);
        face(out, p, 2, 6, 7, 3, false, tint);
        face(out, p, 0, 4, 6, 2, false, tint);
        face(out, p, 1, 3, 7, 5, false, tint);
        face(out, p, 0, 2, 3, 1, false, tint);
        face(out, p, 4, 5, 7, 6, false, tint);
    }

    /**
     * The normal is (b - a) cross (c - a); d is not used, which lets triangles pass c twice.
     */
    private static void face(List<Face> out, Point[] p, int a, int b, int c, int d, boolean marked, int tint) {
        Vector3f n = new Vector3f(p[b].x - p[a].x, p[b].y - p[a].y, p[b].z - p[a].z)
            .cross(new Vector3f(p[c].x - p[a].x, p[c].y - p[a].y, p[c].z - p[a].z)).normalize();
        out.add(new Face(p[a], p[b], p[c], p[d], n.x, n.y, n.z, marked, tint));
    }

    /**
     * Must run each frame before render and the getters. seated lowers heightScale to .72 and
     * changes rootPitch from -.18 to .32.
     */
    public void pose(boolean seated, float bodyY, float bodyRoll, float time, float stride, float moving, TwoIDollCarryMotion.Pose motion) {
        rootY = bodyY + 5.8f;
        rootRoll = bodyRoll;
        heightScale = seated ? .72f : .9f;
        rootPitch = seated ? .32f : -.18f;
        // Time is split into 240-unit cycles; phase is the fraction through the current one.
        float cycle = time / 240f, phase = cycle - (float) Math.floor(cycle);
        // gesture is a half-sine bump over the first 60% of each cycle and zero after; side flips
        // each cycle. Example: time = 300 gives cycle 1.25, phase .25, gesture ≈ .97 and side =
        // -1.
        float gesture = phase < .6f ? Mth.sin(phase / .6f * 3.1415927f) : 0, side = Math.floorMod((int) Math.floor(cycle), 2) == 0 ? 1 : -1;
        rootYaw = Mth.sin(time * .032f) * .1f + side * gesture * .95f;
        float speed = Math.max(moving, motion.speed());
        for (int i = 0; i < 7; i++) {
            // delay lags each bone's waves by .48 so motion travels along the chain; weight grows
            // from about .071 at bone 0 to .209 at bone 6, putting more of the motion's tail angle
            // toward the end.
            float delay = i * .48f, weight = (.5f + i * .16f) / 7f;
            pitch[i] = Mth.sin(time * .055f - delay) * (.022f + i * .004f) + Mth.sin(time * .29f - delay) * speed * .055f + motion.tailPitch() * weight * 1.8f + motion.airborne() * .05f - motion.falling() * .065f + gesture * Mth.sin(time * .08f - delay) * .035f;
            yaw[i] = Mth.sin(time * .043f - delay) * (.025f + i * .008f) + Mth.sin(stride * .92f - delay) * moving * .055f + Mth.sin(time * .29f - delay) * motion.speed() * .055f + motion.tailYaw() * weight * 2f + side * gesture * Mth.sin(phase * 5 - delay) * .055f + (i > 3 ? Mth.sin(time * .35f - delay) * gesture * .055f : 0);
        }
        ribbonPitch = -.1f + Mth.sin(time * .09f - 2) * .09f + motion.tailPitch() * .28f;
        ribbonRoll = Mth.sin(time * .07f - 2) * .08f + motion.tailYaw() * .35f;
        // Runs last because it reads every value set above.
        cachedBottom = calculateBottom();
    }

    /**
     * attachment keeps translation, roll and vertical scale only; matrix adds root yaw then pitch
     * and starts the bone chain.
     */
    private void startMatrix() {
        attachment.translation(0, rootY, 1.25f).rotateZ(rootRoll).scale(1, heightScale, 1);
        matrix.set(attachment).rotateY(rootYaw).rotateX(rootPitch);
    }

    /**
     * Mutates matrix cumulatively, so it must be called for i = 0 to 6 in order right after
     * startMatrix; each bone moves by its pivot's offset from the previous one.
     */
    private void boneMatrix(int i) {
        Point p = BONES[i].pivot;
        if (i > 0) {
            Point previous = BONES[i - 1].pivot;
            matrix.translate(p.x - previous.x, p.y - previous.y, p.z - previous.z);
        }
        matrix.rotateY(yaw[i]).rotateX(pitch[i]);
    }

    private float calculateBottom() {
        startMatrix();
        for (int i = 0; i < 7; i++) {
            boneMatrix(i);
            Point pivot = BONES[i].pivot;
            // The negative pivot lets skin[i] take model-space points, which include the pivot,
            // and rotate them about that pivot.
            skin[i].set(matrix).translate(-pivot.x, -pivot.y, -pivot.z);
            // The ribbon is parented to bone 5, offset, then tilted by ribbonPitch and ribbonRoll.
            if (i == 5) ribbonMatrix.set(matrix).translate(0, -.15f, 1.5f).rotateX(ribbonPitch).rotateZ(ribbonRoll);
        }
        // After the loop matrix holds bone 6, so its translation column is the last pivot's posed
        // position.
        tipX = matrix.m30();
        tipY = supportedY(matrix.m31());
        tipZ = matrix.m32();
        // Largest y over rootY, every support point and every ribbon corner, each run through
        // supportedY as the drawn mesh is.
        float max = rootY;
        for (Point p : SUPPORT) max = Math.max(max, skinY(p));
        for (Point p : RIBBON_CORNERS) {
            // Only the y row of ribbonMatrix is needed, so the product is written out by hand.
            max = Math.max(max, supportedY(ribbonMatrix.m01() * p.x + ribbonMatrix.m11() * p.y + ribbonMatrix.m21() * p.z + ribbonMatrix.m31()));
        }
        return max;
    }

    /**
     * y of a vertex as drawn: blends its two skin matrices by weight, then from the attachment by
     * rootWeight, then applies supportedY.
     */
    private float skinY(Point p) {
        Matrix4f a = skin[p.a], b = skin[p.b];
        // JOML names elements m(column)(row), so m01, m11, m21 and m31 form the y row.
        float skinned = Mth.lerp(p.weight, a.m01() * p.x + a.m11() * p.y + a.m21() * p.z + a.m31(), b.m01() * p.x + b.m11() * p.y + b.m21() * p.z + b.m31());
        return supportedY(Mth.lerp(rootWeight(p), attachment.m01() * p.x + attachment.m11() * p.y + attachment.m21() * p.z + attachment.m31(), skinned));
    }

    // Softly limits y past the support height so the tail flattens instead of passing through.
    private static float supportedY(float y) {
        float start = 23.28f;
        if (y <= start) return y;
        float t = .5f + y - start;
        // Past the start, y approaches start + .5 without reaching it, with slope 1 at start so
        // there is no kink. Example: y = 24.28 gives about 23.61.
        return start + .5f * (y - start) / t;
    }

    // Smoothstep blend from the attachment near the root to full skinning further along z.
    private static float rootWeight(Point p) {
        // z at or below 0 follows the attachment only, z at or above 3.2 the skin only; z = 1.6
        // gives .5.
        float t = Mth.clamp(p.z / 3.2f, 0, 1);
        return t * t * (3 - 2 * t);
    }

    public Vec3 attachment() { return new Vec3(attachment.m30(), attachment.m31(), attachment.m32()); }
    public float bottom() { return cachedBottom; }
    public Vec3 tip() { return new Vec3(tipX, tipY, tipZ); }
    /**
     * Adds the root angle and every bone angle as if the chained rotations summed.
     */
    public float tipYaw() { float v = rootYaw; for (float y : yaw) v += y; return v; }
    public float tipPitch() { float v = rootPitch; for (float p : pitch) v += p; return v; }

    /**
     * One cutout buffer without culling; the ribbon faces are written right after bone 5's faces.
     */
    public void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(FUR));
        for (int i = 0; i < 7; i++) {
            for (Face f : BONES[i].faces) renderFace(out, pose, f, light, overlay, false);
            if (i == 5) for (Face f : RIBBON) renderFace(out, pose, f, light, overlay, true);
        }
    }

    /**
     * Ribbon vertices all take UVs in u .1 to .3 and v .8 to .95 plus their tint; fur vertices
     * take their own u and v.
     */
    private void renderFace(VertexConsumer out, PoseStack pose, Face f, int light, int overlay, boolean ribbon) {
        if (ribbon) {
            vertex(out, pose, f.a, .1f, .8f, f, light, overlay);
            vertex(out, pose, f.b, .1f, .95f, f, light, overlay);
            vertex(out, pose, f.c, .3f, .95f, f, light, overlay);
            vertex(out, pose, f.d, .3f, .8f, f, light, overlay);
        } else {
            float lo = Math.min(Math.min(f.a.u, f.b.u), Math.min(f.c.u, f.d.u));
            float hi = Math.max(Math.max(f.a.u, f.b.u), Math.max(f.c.u, f.d.u));
            // A face whose u values span more than half the texture crosses the seam. Example: .95
            // and .05 span .9, so furVertex draws .05 as 1.05.
            boolean seam = hi - lo > .5f;
            furVertex(out, pose, f.a, seam, f, light, overlay);
            furVertex(out, pose, f.b, seam, f, light, overlay);
            furVertex(out, pose, f.c, seam, f, light, overlay);
            furVertex(out, pose, f.d, seam, f, light, overlay);
        }
    }

    /**
     * Same blends as skinY for x and z; y calls skinY, so supportedY applies to it as in
     * calculateBottom.
     */
    private void furVertex(VertexConsumer out, PoseStack pose, Point p, boolean seam, Face f, int light, int overlay) {
        Matrix4f a = skin[p.a], b = skin[p.b];
        float t = p.weight;
        float x = Mth.lerp(t, a.m00() * p.x + a.m10() * p.y + a.m20() * p.z + a.m30(),
            b.m00() * p.x + b.m10() * p.y + b.m20() * p.z + b.m30());
        float y = skinY(p);
        float z = Mth.lerp(t, a.m02() * p.x + a.m12() * p.y + a.m22() * p.z + a.m32(),
            b.m02() * p.x + b.m12() * p.y + b.m22() * p.z + b.m32());
        float rootWeight = rootWeight(p);
        x = Mth.lerp(rootWeight, attachment.m00() * p.x + attachment.m10() * p.y + attachment.m20() * p.z + attachment.m30(), x);
        z = Mth.lerp(rootWeight, attachment.m02() * p.x + attachment.m12() * p.y + attachment.m22() * p.z + attachment.m32(), z);
        // Normals use only the 3x3 part, no translation, and follow the same two blends as the
        // position.
        float nx = Mth.lerp(t, a.m00() * f.nx + a.m10() * f.ny + a.m20() * f.nz, b.m00() * f.nx + b.m10() * f.ny + b.m20() * f.nz);
        float ny = Mth.lerp(t, a.m01() * f.nx + a.m11() * f.ny + a.m21() * f.nz, b.m01() * f.nx + b.m11() * f.ny + b.m21() * f.nz);
        float nz = Mth.lerp(t, a.m02() * f.nx + a.m12() * f.ny + a.m22() * f.nz, b.m02() * f.nx + b.m12() * f.ny + b.m22() * f.nz);
        nx = Mth.lerp(rootWeight, attachment.m00() * f.nx + attachment.m10() * f.ny + attachment.m20() * f.nz, nx);
        ny = Mth.lerp(rootWeight, attachment.m01() * f.nx + attachment.m11() * f.ny + attachment.m21() * f.nz, ny);
        nz = Mth.lerp(rootWeight, attachment.m02() * f.nx + attachment.m12() * f.ny + attachment.m22() * f.nz, nz);
        // Dividing by 16 turns pixel-scale model units into block units; the colour is white so
        // the texture alone colours the fur.
        out.addVertex(pose.last(), x / 16f, y / 16f, z / 16f).setColor(255, 255, 255, 255)
            .setUv(seam && p.u < .5f ? p.u + 1 : p.u, p.v).setOverlay(overlay).setLight(light).setNormal(pose.last(), nx, ny, nz);
    }

    /**
     * Rigid transform by ribbonMatrix alone, ignoring the point's bone indices, with supportedY on
     * y.
     */
    private void vertex(VertexConsumer out, PoseStack pose, Point p, float u, float v, Face f, int light, int overlay) {
        float x = ribbonMatrix.m00() * p.x + ribbonMatrix.m10() * p.y + ribbonMatrix.m20() * p.z + ribbonMatrix.m30();
        float y = supportedY(ribbonMatrix.m01() * p.x + ribbonMatrix.m11() * p.y + ribbonMatrix.m21() * p.z + ribbonMatrix.m31());
        float z = ribbonMatrix.m02() * p.x + ribbonMatrix.m12() * p.y + ribbonMatrix.m22() * p.z + ribbonMatrix.m32();
        float nx = ribbonMatrix.m00() * f.nx + ribbonMatrix.m10() * f.ny + ribbonMatrix.m20() * f.nz;
        float ny = ribbonMatrix.m01() * f.nx + ribbonMatrix.m11() * f.ny + ribbonMatrix.m21() * f.nz;
        float nz = ribbonMatrix.m02() * f.nx + ribbonMatrix.m12() * f.ny + ribbonMatrix.m22() * f.nz;
        // The tint is unpacked from 0xRRGGBB into red, green and blue with full alpha.
        out.addVertex(pose.last(), x / 16f, y / 16f, z / 16f).setColor((f.tint >> 16) & 255, (f.tint >> 8) & 255, f.tint & 255, 255)
            .setUv(u, v).setOverlay(overlay).setLight(light).setNormal(pose.last(), nx, ny, nz);
    }
}
