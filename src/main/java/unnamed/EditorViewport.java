package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.beldevo.image.edit.ImageEditorView;

/** The area of the editor (width x height) a picture is shown in: fitted whole and centred. */
public class EditorViewport {
	final ImageEditorView view;
	final int width;
	final int height;

	public EditorViewport(ImageEditorView view, int width, int height) {
		this.view = view;
		this.width = width;
		this.height = height;
	}

	/** The matrix that shows bitmap fitted and centred in the area. */
	public Matrix fit(Bitmap bitmap) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		return matrix;
	}
}
