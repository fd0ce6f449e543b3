/*
 * Stand-in for FFmpegKit's FFmpegSession (com.arthenica.ffmpegkit, no longer served by any registry): one run of the
 * host's ffmpeg program, its output log and its return code.
 */
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegSession {
    private static final String FFMPEG = "ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String[] mArguments;
    private final StringBuilder mOutput = new StringBuilder();
    private volatile ReturnCode mReturnCode;

    FFmpegSession(String[] arguments) {
        mArguments = arguments;
    }

    /**
     * Runs ffmpeg to its end. Its progress lines end in '\r'; each one that names a time becomes a Statistics.
     */
    void execute(StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.addAll(Arrays.asList(mArguments));
        try {
            // Starts an external ffmpeg found on the host's PATH, unlike FFmpegKit, which runs its
            // bundled native library inside the app process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            StringBuilder line = new StringBuilder();
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                int ch;
                while ((ch = reader.read()) != -1) {
                    if (ch != '\r' && ch != '\n') {
                        line.append((char) ch);
                        continue;
                    }
                    onLine(line.toString(), statisticsCallback);
                    line.setLength(0);
                }
            }
            onLine(line.toString(), statisticsCallback);
            mReturnCode = new ReturnCode(process.waitFor());
        } catch (IOException e) {
            mOutput.append(e.getMessage());
            mReturnCode = new ReturnCode(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mReturnCode = new ReturnCode(ReturnCode.CANCEL);
        }
    }

    private void onLine(String line, StatisticsCallback statisticsCallback) {
        if (line.isEmpty()) {
            return;
        }
        mOutput.append(line).append('\n');
        Matcher matcher = TIME.matcher(line);
        if (statisticsCallback != null && matcher.find()) {
            // Progress comes only from parsing this text, unlike FFmpegKit's native statistics:
            // time=00:01:02.50 gives 0·3600 + 1·60 + 2.5 = 62.5 s, reported as 62500 ms.
            double seconds = Integer.parseInt(matcher.group(1)) * 3600.0 + Integer.parseInt(matcher.group(2)) * 60.0
                    + Double.parseDouble(matcher.group(3));
            statisticsCallback.apply(new Statistics(seconds * 1000.0));
        }
    }

    public ReturnCode getReturnCode() {
        return mReturnCode;
    }

    public String getOutput() {
        return mOutput.toString();
    }
}
