#version 300 es
layout(location = 2) in vec3 aPosition;
layout(location = 3) in vec4 aColor;
layout(location = 4) in float aSize;

void main() {
    gl_Position = vec4(aPosition, 1.0);
    gl_PointSize = aSize;
}
