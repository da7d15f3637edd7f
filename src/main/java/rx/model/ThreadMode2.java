package rx.model;

/**
 * Threads of a request: where results are delivered (main or io) and, for the two-part names,
 * where it subscribes first.
 */
public enum ThreadMode2 {
    _main,
    _io,
    _io_main,
    _io_io
}
