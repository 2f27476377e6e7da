/*
 * Registers the mod class under MOD_ID and provides a shared logger that the mixin also uses;
 * constructing the class logs one load message.
 */
package com.garvivel.createaerorollerfix;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(CreateAeronauticsRollerFix.MOD_ID)
public final class CreateAeronauticsRollerFix {
    public static final String MOD_ID = "create_aeronautics_roller_fix";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CreateAeronauticsRollerFix() {
        LOGGER.info("Create Aeronautics Roller Fix 1.0.4 loaded");
    }
}
