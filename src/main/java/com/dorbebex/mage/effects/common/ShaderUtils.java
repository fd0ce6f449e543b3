/*
 * Loads shader source text from raw resources and compiles OpenGL ES 2.0 shaders. loadFromRawFile
 * decodes the bytes as UTF-8 and returns null on any failure. readText rebuilds the text line by
 * line and returns whatever it read, possibly empty. loadShader stands apart: it needs a current
 * GL context on the calling thread and returns a shader handle or 0.
 */
package com.dorbebex.mage.effects.common;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class ShaderUtils {
   public static String loadFromRawFile(Context context, int resId) {
      InputStream inputStream = null;
      ByteArrayOutputStream outputStream = null;
      String result = null;
      try {
         inputStream = context.getResources().openRawResource(resId);
         outputStream = new ByteArrayOutputStream();
         int read;
         while ((read = inputStream.read()) != -1) {
            outputStream.write(read);
         }
         result = new String(outputStream.toByteArray(), "UTF-8");
         // The regex \r\n turns each CRLF pair into LF, while a lone CR is kept.
         result = result.replaceAll("\\r\n", "\n");
      } catch (Exception e) {
         Log.e("ShaderUtils", "loadFromRawFile Exception = ", e);
      } finally {
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
               Log.e("ShaderUtils", "loadFromRawFile Exception = ", e);
            }
         }
         if (outputStream != null) {
            try {
               outputStream.close();
            } catch (IOException e) {
               Log.e("ShaderUtils", "loadFromRawFile Exception = ", e);
            }
         }
      }
      return result;
   }

   public static int loadShader(int type, String source) {
      int shader = GLES20.glCreateShader(type);
      if (shader != 0) {
         GLES20.glShaderSource(shader, source);
         GLES20.glCompileShader(shader);
         int[] compiled = new int[1];
         // 35713 is GL_COMPILE_STATUS
         GLES20.glGetShaderiv(shader, 35713, compiled, 0);
         // Any status but GL_TRUE (1) means compilation failed, so the log is printed, the shader
         // deleted and 0 returned, the same result as when glCreateShader fails.
         if (compiled[0] != 1) {
            Log.d("ShaderUtils", "shader compile error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
         }
      }

      return shader;
   }

   public static String readText(Context context, int resId) {
      StringBuilder builder = new StringBuilder();
      try (InputStream inputStream = context.getResources().openRawResource(resId);
           BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
         String line;
         // readLine drops any line ending and one \n is appended, so lines a and b become a\nb\n
         // even when the file has no final newline.
         while ((line = reader.readLine()) != null) {
            builder.append(line);
            builder.append("\n");
         }
      } catch (Exception e) {
         Log.e("ShaderUtils", "readTxt Exception = ", e);
      }
      return builder.toString();
   }
}
