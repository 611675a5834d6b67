/*
 * Names the two proto wheel types: SMALL is TYPE_128 and BIG is TYPE_500, so callers need not
 * spell out the proto values.
 */
package com.evteria.live.watchsdk.bigturntable;

import com.evteria.live.proto.BigTurnTableProto;

public class TurnTableTypes {

    public static final BigTurnTableProto.TurntableType SMALL = BigTurnTableProto.TurntableType.TYPE_128;

    public static final BigTurnTableProto.TurntableType BIG = BigTurnTableProto.TurntableType.TYPE_500;
}
