/*
 * Holds a command code, optional subcommand and payload for one request; set_cm is the only
 * mutator, and flags is always 0 because each constructor sets it so and nothing else writes it.
 */
package com.renvotra.gold;

public class PNNewareCommand {
    private int _cm;
    private int _subcm;
    private byte _flags;
    private byte[] _data;

    public int cmd() { return _cm; }
    public int subcmd() { return _subcm; }
    public byte flags() { return _flags; }
    public byte[] data() { return _data; }

    public PNNewareCommand(int cm, int cmWithSubcm, byte[] data) {
        _cm = cm;
        _subcm = cmWithSubcm;
        _data = data;
        _flags = 0;
    }
    public PNNewareCommand(int cm, byte[] data)
    {
        _cm = cm;
        _subcm = 0;
        _data = data;
        _flags = 0;
    }

    /**
     * An empty array rather than null, so data() returns a usable array for this form.
     */
    public PNNewareCommand(int cm) {
        _cm = cm;
        _subcm = 0;
        _data = new byte[0];
        _flags = 0;
    }
    public void set_cm(int cm) {
        _cm = cm;
    }
    public int get_cm() {
        return _cm;
    }

    public int get_subcm() {
        return _subcm;
    }
}
