package com.valrirel.fangyan.core.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令
 */
public class ShellUtils {

    public static class CommandResult {
        /** exit value of the shell, -1 when it could not run */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Runs one command in sh (or su when isRoot) and waits for it; both outputs are collected.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        int result = -1;
        StringBuilder success = new StringBuilder();
        final StringBuilder error = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // The error output is read on its own thread, so a command that fills one pipe while
            // the other is being read doesn't block.
            final BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        readAll(errorReader, error);
                    } catch (IOException e) {
                        error.append(e.toString());
                    }
                }
            });
            errorThread.start();
            readAll(new BufferedReader(new InputStreamReader(process.getInputStream())), success);
            errorThread.join();
            result = process.waitFor();
        } catch (IOException e) {
            error.append(e.toString());
        } catch (InterruptedException e) {
            error.append(e.toString());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, success.toString(), error.toString());
    }

    private static void readAll(BufferedReader reader, StringBuilder out) throws IOException {
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\r\n");
            }
        } finally {
            reader.close();
        }
    }
}
