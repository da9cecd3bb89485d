// Stand-in for the host game's net.minecraft.world.phys.Vec3: an immutable double vector.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import org.joml.Vector3f;

/**
 * An immutable double vector: every arithmetic method returns a new Vec3 and leaves this one
 * unchanged. The rotation methods take radians and use Mth's sine and cosine, so yRot by π/2 turns
 * (1, 0, 0) into about (0, 0, -1). directionFromRotation takes degrees instead, and a pitch and
 * yaw of 0 give about (0, 0, 1). normalize returns ZERO when the length is below 1.0E-5. equals
 * and hashCode compare the components through their double bit patterns, so 0.0 and -0.0 differ.
 */
public class Vec3 implements Position {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3(Vector3f v) { this(v.x(), v.y(), v.z()); }

    public static Vec3 atLowerCornerOf(Vec3i v) { return new Vec3(v.getX(), v.getY(), v.getZ()); }
    public static Vec3 atLowerCornerWithOffset(Vec3i v, double dx, double dy, double dz) { return new Vec3(v.getX() + dx, v.getY() + dy, v.getZ() + dz); }
    public static Vec3 atCenterOf(Vec3i v) { return atLowerCornerWithOffset(v, 0.5, 0.5, 0.5); }
    public static Vec3 atBottomCenterOf(Vec3i v) { return atLowerCornerWithOffset(v, 0.5, 0.0, 0.5); }
    public static Vec3 upFromBottomCenterOf(Vec3i v, double dy) { return atLowerCornerWithOffset(v, 0.5, dy, 0.5); }
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        float cy = Mth.cos(-yRot * (float) (Math.PI / 180.0) - (float) Math.PI), sy = Mth.sin(-yRot * (float) (Math.PI / 180.0) - (float) Math.PI);
        float cx = -Mth.cos(-xRot * (float) (Math.PI / 180.0)), sx = Mth.sin(-xRot * (float) (Math.PI / 180.0));
        return new Vec3(sy * cx, sx, cy * cx);
    }

    public Vec3 vectorTo(Vec3 o) { return new Vec3(o.x - x, o.y - y, o.z - z); }
    public Vec3 normalize() {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len < 1.0E-5F ? ZERO : new Vec3(x / len, y / len, z / len);
    }
    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public Vec3 subtract(Vec3 o) { return subtract(o.x, o.y, o.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public boolean closerThan(Position p, double distance) { return distanceToSqr(p.x(), p.y(), p.z()) < distance * distance; }
    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }
    public double distanceToSqr(Vec3 o) { return distanceToSqr(o.x, o.y, o.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public Vec3 scale(double f) { return multiply(f, f, f); }
    public Vec3 reverse() { return scale(-1.0); }
    public Vec3 multiply(Vec3 o) { return multiply(o.x, o.y, o.z); }
    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 offsetRandom(net.minecraft.util.RandomSource random, float amount) {
        return add((random.nextFloat() - 0.5F) * amount, (random.nextFloat() - 0.5F) * amount, (random.nextFloat() - 0.5F) * amount);
    }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public Vec3 lerp(Vec3 to, double delta) { return new Vec3(Mth.lerp(delta, x, to.x), Mth.lerp(delta, y, to.y), Mth.lerp(delta, z, to.z)); }
    public Vec3 xRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }
    public Vec3 yRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }
    public Vec3 zRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }
    public Vec3 with(Direction.Axis axis, double v) {
        return new Vec3(axis == Direction.Axis.X ? v : x, axis == Direction.Axis.Y ? v : y, axis == Direction.Axis.Z ? v : z);
    }
    public Vec3 relative(Direction d, double n) { return add(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public double get(Direction.Axis axis) { return axis.choose(x, y, z); }
    public Vec3 align(java.util.EnumSet<Direction.Axis> axes) {
        return new Vec3(axes.contains(Direction.Axis.X) ? Math.floor(x) : x, axes.contains(Direction.Axis.Y) ? Math.floor(y) : y,
                axes.contains(Direction.Axis.Z) ? Math.floor(z) : z);
    }
    public final double x() { return x; }
    public final double y() { return y; }
    public final double z() { return z; }
    public Vector3f toVector3f() { return new Vector3f((float) x, (float) y, (float) z); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }
    @Override public int hashCode() {
        long h = Double.doubleToLongBits(x);
        int r = (int) (h ^ h >>> 32);
        h = Double.doubleToLongBits(y); r = 31 * r + (int) (h ^ h >>> 32);
        h = Double.doubleToLongBits(z); return 31 * r + (int) (h ^ h >>> 32);
    }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
