package com.mirovio.neptune.common.http;

/**
 * Holds the title/work order context of the current thread. The context is never null: after
 * unload the next read starts an empty one.
 */
public final class TitleWorkOrderContextHolder {

    private static final ThreadLocal<TitleWorkOrderContext> CONTEXT = ThreadLocal.withInitial(TitleWorkOrderContext::new);

    private TitleWorkOrderContextHolder() {
    }

    public static TitleWorkOrderContext getTitleWorkOrderContext() {
        return CONTEXT.get();
    }

    public static void unload() {
        CONTEXT.remove();
    }
}
