package com.bravizo.start;

import com.bravizo.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The start command (mvn -B -q test -Dtest=M_Start): starts the server stand-in, launches the app as Android would,
 * goes the start path to the main screen and shows each tab; for each screen it prints the visible texts and saves a
 * screenshot to target/screens/NN-name.png.
 */
@RunWith(M_ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class M_Start {
    private int m_n;

    @Test
    public void start() throws IOException {
        M_Host.toMain(this::show);
        String[] names = {"home", "my-library", "doc88-library", "discovery", "personal"};
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_my_library, R.id.main_tab_doc88_library, R.id.main_tab_discovery, R.id.main_tab_personal};
        for (int i = 0; i < tabs.length; i++) {
            M_Host.click(tabs[i]);
            M_Host.run(3000);
            show("main-" + names[i]);
        }
    }

    private void show(String name) {
        String file = String.format("%02d-%s", ++m_n, name);
        System.out.println("== " + file + " (" + M_Host.current().getClass().getSimpleName() + ")");
        for (String t : M_Host.texts()) System.out.println("   " + t);
        try {
            System.out.println("   screenshot: " + M_Host.shot(file).getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
