package com.fenvovel.module.audio;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.module.AppSettings;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class AudioResourceLoader {
    public String voice;
    private boolean useBundled;

    public static String getLanguage() {
        String prof = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory()).getValue((byte) '\u0002', (byte) 0);
        return prof.length() == 0 ? AppSettings.getInstance().endpoint.toLowerCase() : prof.toLowerCase();
    }

    public void prepare() {
        voice = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory()).getValue((byte) 0, (byte) 4);
        String loc = getLanguage();
        String region = (AppSettings.getInstance()).ready ? "tn" : AppSettings.getInstance().region;
        String lookup = "/audio/" + this.voice + "/" + region + "/" + loc + "/" + "audio.binary";
        InputStream is = BaseApplication.getInstance().openResourceStream(lookup);
        this.useBundled = is == null;
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }

    }

    public void loadVoicePack(String voice, String lang) {
        String region = AppSettings.getInstance().ready ? "tn" : AppSettings.getInstance().region;
        String resPath = "/audio/" + voice + "/" + region + "/" + lang + "/" + "audio.binary";
        if (this.useBundled) {
            resPath = "/res" + resPath;
        }

        try {
            InputStream is = BaseApplication.getInstance().openResourceStream(resPath);
            if (is != null) {
                int size;
                byte[] bytes;
                try {
                    size = is.available();
                    bytes = new byte[size];
                    readFully(is, bytes);
                } finally {
                    is.close();
                }
                if (size != 0) {
                    Vector paths = new Vector();
                    int offset = 0;

                    String line;
                    int index;
                    // Split the index file into lines, skipping comment lines
                    for (int pos = 0; pos < bytes.length; ++pos) {
                        if (bytes[pos] == 10) {
                            line = (new String(bytes, offset, pos - offset)).trim();
                            if (!line.startsWith("#")) {
                                paths.addElement(line);
                            }
                            offset = pos + 1;
                        } else if (pos == bytes.length - 1) {
                            line = (new String(bytes, offset, pos - offset + 1)).trim();
                            if (!line.startsWith("#")) {
                                paths.addElement(line);
                                offset = pos + 1;
                            }
                        }
                    }

                    for (int lineIndex = 0; lineIndex < paths.size() && !(BaseApplication.getInstance()).initialized; ++lineIndex) {
                        line = ((String) paths.elementAt(lineIndex)).trim();
                        if (line.length() != 0) {
                            index = line.indexOf('\t');
                            if (index == -1) {
                                index = line.indexOf(' ');
                            }

                            if (index != -1 && index != line.length() - 1) {
                                String key = line.substring(0, index).trim();
                                String value = line.substring(index + 1).trim();

                                try {
                                    int id = (Integer.valueOf(key)).intValue();
                                    String path = "/audio/" + voice + "/" + region + "/" + lang + "/" + value;
                                    if (this.useBundled) {
                                        path = "/res" + path;
                                    }

                                    InputStream entryStream = BaseApplication.getInstance().openResourceStream(path);
                                    if (entryStream != null) {
                                        int entrySize;
                                        byte[] data;
                                        try {
                                            entrySize = entryStream.available();
                                            data = new byte[entrySize];
                                            readFully(entryStream, data);
                                        } finally {
                                            entryStream.close();
                                        }
                                        if (entrySize != 0) {
                                            ServerProxyRegistry.getInstance().getAudio().putUserEntry(id, data);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                throw new IOException("Unexpected end of stream");
            }
            off += n;
        }
    }
}
