/*
 * A mutable three-float vector. Instance methods change this vector in place, while the static
 * helpers return a new vector and leave their arguments as they were. Both constructors fix
 * epsilon at 1.0E-4, which keeps normalize from dividing by a near-zero length and snaps tiny
 * components to zero afterwards.
 */
package app.game;

public class Position3D {
   private final float epsilon;
   public float x;
   public float y;
   public float z;

   public Position3D() {
	epsilon = 1.0E-4F;
	x=0.0F;
	y=0.0F;
	z=0.0F;
   }

   public void set(float x, float y,float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }
   
   public void set(Position3D pos) {
      this.x = pos.x;
      this.y = pos.y;
      this.z = pos.z;
   }

   public Position3D(float x, float y, float z) {
      epsilon = 1.0E-4F;
      this.x= x;
      this.y = y;
      this.z = z;
   }

   public float length() {
      return (float)Math.sqrt(x * x + y * y + z * z);
   }

   /**
    * Divides each component by the length, using 1 when the length is at or below epsilon, so a
    * zero vector stays zero rather than becoming NaN. For example, (3, 0, 4) has length 5 and
    * becomes (0.6, 0, 0.8).
    */
   public void normalize() {
      float norm = (float)Math.sqrt(x * x + y * y + z * z);
      if (norm <= epsilon)
         norm = 1.0F;
      x /= norm;
      y /= norm;
      z /= norm;
      if (Math.abs(x) < epsilon)
         x = 0.0F;
      if (Math.abs(y) < epsilon)
         y = 0.0F;
      if (Math.abs(z) < epsilon)
         z = 0.0F;
   }

   public void negate() {
      x = -x;
      y = -y;
      z = -z;
   }

   public void add(Position3D vector) {
      x += vector.x;
      y += vector.y;
      z += vector.z;
   }

   public void subtract(Position3D vector) {
      x -= vector.x;
      y -= vector.y;
      z -= vector.z;
   }

   public void scale(float scalar) {
      x *= scalar;
      y *= scalar;
      z *= scalar;
   }

   public void multiplyBy(float scalar) {
      x *= scalar;
      y *= scalar;
      z *= scalar;
   }

   public static Position3D sum(Position3D v1, Position3D v2) {
      return new Position3D(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z);
   }

   public static Position3D difference(Position3D v1, Position3D v2) {
      return new Position3D(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z);
   }

   /**
    * For example, (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
    */
   public static Position3D cross(Position3D v1, Position3D v2) {
      return new Position3D(v1.y * v2.z - v1.z * v2.y, v1.z * v2.x - v1.x * v2.z, v1.x * v2.y - v1.y * v2.x);
   }

   public static float dot(Position3D v1, Position3D v2) {
      return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
   }

   /**
    * Equals dot(v1, cross(v2, v3)), the signed volume of the box the three vectors span, and is
    * zero when they lie in one plane.
    */
   public static float tripleProduct(Position3D v1, Position3D v2, Position3D v3) {
      return v1.x * (v2.y * v3.z - v2.z * v3.y) + v1.y * (v2.z * v3.x - v2.x * v3.z) + v1.z * (v2.x * v3.y - v2.y * v3.x);
   }
}
