package com.drabenex.xmediator.mediation.helium.adapter
