package com.melsalia.mod.eyecandy;

import com.melsalia.particle.Particle;
import com.melsalia.particle.ParticleLogic;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Test particle that reports a successful mod load and tries to create
 * a marker file in the resource directory.
 * */
public class TestParticle extends Particle {

	public TestParticle(BufferedImage bufferedImage, ParticleLogic particleLogic, float rot, float mag) {
		super(bufferedImage, particleLogic, rot, mag);
		System.out.println("Successful mod loading");
		// Relative to the working directory; on non-Windows systems the backslash is part of a
		// single file name.
		File f = new File("res\\securityfail.txt");
		try {
			// Returns false without throwing when the file already exists.
			f.createNewFile();
		} catch (IOException e) {
		}
	}

}
