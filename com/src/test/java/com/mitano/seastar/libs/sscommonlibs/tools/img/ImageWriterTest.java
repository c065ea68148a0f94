/*
 * Uses a PointMapper to fill a 4x3 ImageWriter and writes it as a PNG in a temporary folder. The
 * test then reads the file back with ImageIO and compares the size and every pixel's RGB with the
 * mapper.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.img;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAPngOfTheMappedPixels() throws Exception {
        File file = new File(tmp.getRoot(), "out.png");
        ImageWriter writer = new ImageWriter(file.getPath(), 4, 3);
        ImageWriter.PointMapper mapper = new ImageWriter.PointMapper() {
            public int getPoint(int x, int y) {
                // Red is x*60, green y*80 and blue 7, all below 256 for x < 4 and y < 3. For
                // example, pixel (3,2) is 0xB4A007.
                return (x * 60 << 16) | (y * 80 << 8) | 7;
            }
        };
        writer.writeData(mapper);
        writer.writeToFile();
        BufferedImage img = ImageIO.read(file);
        assertEquals(4, img.getWidth());
        assertEquals(3, img.getHeight());
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 3; y++) {
                // The mask drops the alpha byte, which getRGB returns in the top 8 bits, so only
                // the colour is compared.
                assertEquals(mapper.getPoint(x, y), img.getRGB(x, y) & 0xFFFFFF);
            }
        }
    }
}
