/*
 * Stores a warp mesh as a flat vertex array and compares meshes on every field. It can also derive
 * the outer corners as a 1 x 1 mesh.
 */
package prilaren.com.pack.bean.template;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Objects;

/**
 * A warp mesh over an image of originWidth x originHeight: a grid of cols x rows cells whose
 * (cols + 1) x (rows + 1) vertices are stored row by row as x,y pairs in points.
 */
public class MeshData {
    public int originWidth;
    public int originHeight;
    public int cols;
    public int rows;
    public float[] points;

    public MeshData() {
    }

    public MeshData(int originWidth, int originHeight, int cols, int rows, float[] points) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.cols = cols;
        this.rows = rows;
        this.points = points;
    }

    /**
     * The perspective of the mesh's outer edge: a 1 x 1 mesh on its four corner vertices.
     */
    @JsonIgnore
    public MeshData getPerspectiveOuterMeshData() {
        // The offset of the first vertex in the last row: rows full rows of cols + 1 vertices,
        // with two floats each. For example, cols 2 and rows 2 give 2 x 3 x 2 = 12.
        int last = rows * (cols + 1) * 2;
        // Takes the first and last vertex of the first row, then of the last row. points must hold
        // at least (cols + 1) x (rows + 1) pairs, or this throws ArrayIndexOutOfBoundsException.
        float[] corners = {
                points[0], points[1], points[cols * 2], points[cols * 2 + 1],
                points[last], points[last + 1], points[last + cols * 2], points[last + cols * 2 + 1]
        };
        return new MeshData(originWidth, originHeight, 1, 1, corners);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MeshData that = (MeshData) o;
        // Arrays.equals compares points element by element, so two meshes with equal contents are
        // equal even when they use different arrays.
        return originWidth == that.originWidth && originHeight == that.originHeight
                && cols == that.cols && rows == that.rows && Arrays.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(originWidth, originHeight, cols, rows, Arrays.hashCode(points));
    }
}
