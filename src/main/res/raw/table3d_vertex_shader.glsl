uniform mat4 uMVPMatrix;
attribute vec4 vPosition;
attribute vec4 a_Color;
varying vec4 v_Color;

void main()
{
    v_Color = a_Color;
    gl_Position = uMVPMatrix * vPosition;
}
