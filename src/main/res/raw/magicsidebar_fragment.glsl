#version 300 es
precision mediump float;
uniform vec2 uScene;
uniform float uTime;
uniform vec4 uCornorRatio;
uniform float uDirection;
uniform sampler2D sScreenTexture;
out vec4 fragColor;

void main() {
    fragColor = vec4(0.0, 0.4, 1.0, 0.3);
}
