// Stand-in for the scanner library's continuation: once the module is there, it starts the scan.
package app.core;

public final class ScannerContinuation implements ScanTask.Continuation {
    public final BarcodeScannerClient scanner;
    public final int kind;

    public ScannerContinuation(BarcodeScannerClient scanner, int kind) {
        this.scanner = scanner;
        this.kind = kind;
    }

    @Override
    public ScanTask then(ScanTask previous) {
        return scanner.scan();
    }
}
