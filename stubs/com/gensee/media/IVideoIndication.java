// Stand-in for the streaming SDK's video sink marker (media engine not available here).
package com.gensee.media;

public interface IVideoIndication {
}
