/*
 * Callbacks for a measured read: onStart and onFinish receive the total size, and onProgress
 * receives the current size. The nested adapter implements all three as empty methods, so users
 * override only the ones they need.
 */
package unnamed;

/** 进度监听接口 */
public interface ProgressListener {

	/** 开始量度 */
	void onStart(int totalSize);

	/** 读取进度 */
	void onProgress(int currentSize);

	/** 读取完毕 */
	void onFinish(int totalSize);

     /** 默认实现 */
    public static class ProgressListenerAdapter implements ProgressListener {

        @Override
        public void onStart(int totalSize) {
        }

        @Override
        public void onProgress(int currentSize) {
        }

        @Override
        public void onFinish(int totalSize) {
        }
    }
}
